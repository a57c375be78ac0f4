/*
 * Playback position in seconds, with a duration that may be null.
 */
package com.zalsarix.tv.data

data class Progress(val positionSec: Double, val durationSec: Double?)
