/*
 * Pages a movie or series category into snapshot lists and lays those lists out as lazy grid
 * items. The caller owns the lists and states; loadMore appends fetched pages to the same lists
 * that category hands to the grid, so new entries appear as they arrive. Paging advances through
 * nextOffset, and isLoading keeps loads from overlapping.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.Series
import com.zalsarix.tv.ui.common.catalogMessage
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.nav.Route
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the next page of the category, unless there is none left or a load is already running.
private fun CoroutineScope.loadMore(
    nextOffset: MutableState<Int?>,
    isLoading: MutableState<Boolean>,
    route: Route.Category,
    api: ZalsarixApi,
    movies: SnapshotStateList<Item>,
    seriesList: SnapshotStateList<Series>,
    onSessionExpired: () -> Unit,
    errorMessage: MutableState<String?>,
) {
    // A null offset means the last page was reached, so nothing is loaded and isLoading is left
    // untouched.
    val offset = nextOffset.value ?: return
    if (isLoading.value) return
    // Set before launching so that a second call arriving before the coroutine runs returns at the
    // isLoading check.
    isLoading.value = true
    launch {
        try {
            // Only entries whose id is not already listed are appended.
            if (route.kind == "movie") {
                val page = api.movies(route.id, offset)
                movies.addAll(page.items.filter { item -> movies.none { it.id == item.id } })
                nextOffset.value = page.nextOffset
            } else {
                val page = api.seriesPage(route.id, offset)
                seriesList.addAll(page.items.filter { item -> seriesList.none { it.id == item.id } })
                nextOffset.value = page.nextOffset
            }
            errorMessage.value = null
        } catch (error: ApiException) {
            // These codes mean the session itself is no longer usable.
            if (error.code in setOf("unauthenticated", "access_expired", "email_not_verified")) {
                onSessionExpired()
            }
            // The message is set even after the session callback has fired; nextOffset stays
            // unchanged, so the next call retries the same offset.
            errorMessage.value = catalogMessage(error.code).title
        } finally {
            isLoading.value = false
        }
    }
}

private fun category(
    route: Route.Category,
    movies: SnapshotStateList<Item>,
    series: SnapshotStateList<Series>,
    navigator: Navigator,
    scope: LazyGridScope,
) {
    // Any kind other than "movie" shows the series list; ids serve as grid keys, which the id
    // filter in loadMore keeps from repeating across pages.
    if (route.kind == "movie") {
        scope.items(
            items = movies,
            key = { it.id },
            itemContent = movie(navigator),
        )
    } else {
        scope.items(
            items = series,
            key = { it.id },
            itemContent = catalogSeries(navigator),
        )
    }
}
