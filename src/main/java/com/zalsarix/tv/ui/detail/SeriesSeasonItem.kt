/*
 * Draws one season chip labelled with its number, highlighted when it equals the shared selected
 * season; selecting it writes that number back.
 */
package com.zalsarix.tv.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Una entrada de la tira de temporadas; el lambda de click se recuerda por
 *  estado y número de temporada. */
@Composable
private fun LazyItemScope.SeriesSeasonItem(season: Int, seasonState: MutableState<Int?>) {
    val onSelect = remember(seasonState, season) { { seasonState.value = season } }
    // A null selection highlights no chip.
    SeasonChip("Temporada $season", seasonState.value == season, onSelect)
}
