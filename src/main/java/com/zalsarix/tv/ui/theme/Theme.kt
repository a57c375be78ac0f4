/*
 * Wraps content in the TV Material theme with a dark color scheme built from ZalsarixColors: red
 * primary, black background, graphite surfaces, silver text and a translucent white border. Roles
 * not set here keep darkColorScheme's defaults.
 */
package com.zalsarix.tv.ui.theme

import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

@Composable
fun ZalsarixTvTheme(content: @Composable () -> Unit) {
  MaterialTheme(
    colorScheme =
      darkColorScheme(
        primary = ZalsarixColors.Red500,
        onPrimary = ZalsarixColors.White,
        background = ZalsarixColors.Black,
        onBackground = ZalsarixColors.Silver100,
        surface = ZalsarixColors.Graphite800,
        onSurface = ZalsarixColors.Silver100,
        surfaceVariant = ZalsarixColors.Graphite700,
        onSurfaceVariant = ZalsarixColors.Silver300,
        error = ZalsarixColors.Red400,
        border = ZalsarixColors.BorderStrong,
      ),
    content = content,
  )
}
