/*
 * Holds one shared composable lambda that shows a fixed no-episodes message in a lazy list.
 */
package com.zalsarix.tv.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.zalsarix.tv.ui.theme.ZalsarixColors

object ComposableSingletonsDetailScreens {
    @JvmField
    val emptyEpisodesItem: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            "Nenhum episódio disponível.",
            color = ZalsarixColors.Silver500,
            fontSize = 16.sp
        )
    }
}
