/*
 * Pairs a title string with a description string as plain data.
 */
package com.zalsarix.tv.data

data class FriendlyMessage(val title: String, val description: String)
