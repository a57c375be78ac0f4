/*
 * Small helpers read or write Compose state holders (text, numbers, flags and category lists), and
 * one hands a chosen search item to the navigator for live playback. EmptyText draws a short line
 * of muted text. The helpers share no state of their own; each works only on the holder passed in.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalsarix.tv.data.Category
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.SearchResult
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.theme.ZalsarixColors

// State accessors used by the search, category and live sections.
private fun searchSectionLambda1(state: MutableState<String>): String = state.value
/**
 * Writing value on a MutableState notifies Compose, so composables that read this holder recompose
 * with the new text.
 */
private fun searchSectionLambda2(state: MutableState<String>, value: String) { state.value = value }
private fun searchSectionLambda4(state: MutableState<String>): String = state.value
private fun searchSectionLambda5(state: MutableState<String>, value: String) { state.value = value }

// Plays a live channel picked from the search results.
private fun searchSectionLambda6(navigator: Navigator, result: SearchResult, item: Item) {
    // Passes the result's live field together with the chosen item.
    navigator.playChannel(result.live, item)
}

@Composable
internal fun EmptyText(text: String) {
    // Always uses the fixed silver colour and 17sp size, with no other styling.
    Text(text, color = ZalsarixColors.Silver500, fontSize = 17.sp)
}

private fun categoryScreenLambda4(state: MutableState<Int>, value: Int) { state.value = value }
private fun categoryScreenLambda10(state: MutableState<String>, value: String) { state.value = value }
/**
 * Takes a read-only State, so the flag can only be read here, never changed.
 */
private fun categoryScreenLambda13(state: State<Boolean>): Boolean = state.value
/**
 * The holder allows null, but this setter only ever stores a non-null list, replacing the previous
 * one whole.
 */
private fun liveSectionLambda2(state: MutableState<List<Category>?>, list: List<Category>) { state.value = list }
private fun liveSectionLambda5(state: MutableState<String?>, value: String) { state.value = value }
private fun liveSectionLambda9(state: MutableState<Int>, value: Int) { state.value = value }
private fun liveSectionLambda15(state: MutableState<String?>, value: String) { state.value = value }
private fun liveSectionLambda18(state: State<Boolean>): Boolean = state.value
