/*
 * Screen-edge padding insets for TV layouts, horizontal and vertical.
 */
package com.zalsarix.tv.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TvSafeArea {
  val Horizontal: Dp = 48.dp
  val Vertical: Dp = 27.dp
}
