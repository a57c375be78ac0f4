/*
 * Playback URL with mode, live flag, title, optional container and logo.
 */
package com.zalsarix.tv.data

data class PlaySession(val url: String, val mode: String, val live: Boolean, val container: String?, val title: String, val logoUrl: String?)
