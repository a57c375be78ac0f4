/*
 * Fixed ARGB palette for the dark TV theme, grouped as near-black graphites, red accents, silvers
 * for text and status colors; the two border colors are translucent white.
 */
package com.zalsarix.tv.ui.theme

import androidx.compose.ui.graphics.Color

object ZalsarixColors {
  val Black = Color(0xFF050506)
  val Graphite900 = Color(0xFF101013)
  val Graphite800 = Color(0xFF17171B)
  val Graphite700 = Color(0xFF212126)
  val Red400 = Color(0xFFFF3B3B)
  val Red500 = Color(0xFFE3111B)
  val Red600 = Color(0xFFC20A13)
  val White = Color(0xFFFFFFFF)
  val Silver100 = Color(0xFFECEEF1)
  val Silver300 = Color(0xFFC5C9CF)
  val Silver500 = Color(0xFF8D929A)
  val Border = Color(0x14FFFFFF)
  val BorderStrong = Color(0x29FFFFFF)
  val Success = Color(0xFF3CCF8E)
  val Warning = Color(0xFFF5B544)
}
