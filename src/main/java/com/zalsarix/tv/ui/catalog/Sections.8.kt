/*
 * Supplies pieces of the catalogue screen: a paged loader for live channels, a focusable category
 * chip, and the "My list" section. loadLive keeps its progress in caller-owned MutableState
 * holders, read and written through thin inline accessors, and appends results to a
 * SnapshotStateList so Compose redraws as pages arrive. A loading flag set before the coroutine
 * starts and cleared in finally keeps fetches from overlapping. MyListSection hands a remembered
 * suspend loader to rememberLoad and LoadView, then shows either an empty message or a grid.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.Category
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.common.LoadView
import com.zalsarix.tv.ui.common.catalogMessage
import com.zalsarix.tv.ui.common.rememberLoad
import com.zalsarix.tv.ui.theme.ZalsarixColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── Catalogue tabs ──

private inline fun liveCategories(state: MutableState<List<Category>>) = state.value
/**
 * Unlike the other accessors, this one is internal, so code elsewhere in the module can read the
 * selected category.
 */
internal inline fun liveSelected(state: MutableState<String>) = state.value
private inline fun liveNext(state: MutableState<Int?>) = state.value
private inline fun liveLoading(state: MutableState<Boolean>) = state.value
private inline fun setLiveLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private inline fun liveError(state: MutableState<String?>) = state.value

// Fetches the next page of live channels (or the first one again on reset),
// skipping channels that are already listed.
private fun loadLive(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    next: MutableState<Int?>,
    api: ZalsarixApi,
    channels: SnapshotStateList<Item>,
    onSessionProblem: () -> Unit,
    selected: MutableState<String>,
    categories: MutableState<List<Category>>,
    error: MutableState<String?>,
    reset: Boolean,
) {
    // While a fetch is in flight, further calls do nothing, so repeated triggers cannot request
    // the same page twice.
    if (liveLoading(loading)) return
    // A reset starts at offset 0. Otherwise a null next offset means there are no more pages, and
    // the call returns before the loading flag is set.
    val offset = if (reset) 0 else liveNext(next) ?: return
    // The flag is set before launch, so a second call made before the coroutine runs still sees it
    // as true.
    setLiveLoading(loading, true)
    scope.launch {
        try {
            val page = api.live(liveSelected(selected), offset)
            // Categories are stored only while the stored list is empty, so later pages never
            // replace them.
            if (liveCategories(categories).isEmpty()) setLiveCategories(categories, page.categories)
            // The list is cleared only after a successful response, so a failed reset leaves the
            // old channels on screen.
            if (reset) channels.clear()
            // Only ids not already listed are added: with listed ids 1 and 2, a page of 2 and 3
            // adds only 3.
            channels.addAll(page.items.filter { item -> channels.none { it.id == item.id } })
            // A null offset here ends paging through the early return above.
            setLiveNext(next, page.nextOffset)
            setLiveError(error, null)
        } catch (e: ApiException) {
            // These three codes trigger the session callback; the error text is still set
            // afterwards.
            if (e.code in setOf("unauthenticated", "access_expired", "email_not_verified")) {
                onSessionProblem()
            }
            setLiveError(error, catalogMessage(e.code).title)
        } finally {
            // Runs on success, on ApiException and on any other exception, so loading can never
            // stay stuck at true.
            setLiveLoading(loading, false)
        }
    }
}

@Composable
internal fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Focus shows red with a white border and a 1.04 scale, while selection only changes the grey
    // shades and font weight.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(44.dp),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) ZalsarixColors.Graphite700 else ZalsarixColors.Graphite900,
            contentColor = if (selected) ZalsarixColors.White else ZalsarixColors.Silver300,
            // Red = focus, never selection state.
            focusedContainerColor = ZalsarixColors.Red500,
            focusedContentColor = ZalsarixColors.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.04f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(3.dp, ZalsarixColors.White)),
        ),
    ) {
        Box(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                label,
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// ── My list ──

@Composable
fun MyListSection(api: ZalsarixApi) {
    // Keyed on api, so the same lambda survives recomposition and is rebuilt only when the api
    // changes.
    val load = remember(api) { suspend { api.myList() } }
    LoadView(
        rememberLoad("my-list", load = load),
    ) { page ->
        if (page.items.isEmpty()) Empty(
            title = "Your list is empty",
            detail = "Save titles and channels with the ✚ button. " +
                "They'll stay here on every device.",
        )
        else {
            GridRows(
                items = page.items,
                cardWidth = 148.dp,
                numberPrefix = false,
            )
        }
    }
}
