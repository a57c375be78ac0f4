/*
 * Shows one catalog category as a poster grid that grows as the user scrolls. The per-route lists,
 * page counter, loading flag and error are passed to loadMore from two effects: one when the route
 * is entered and one when the grid nears its end. gridContent then draws from the same lists.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.Series
import com.zalsarix.tv.ui.components.MessageBox
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.nav.LocalSessionProblem
import com.zalsarix.tv.ui.nav.Route
import com.zalsarix.tv.ui.theme.ZalsarixColors

@Composable
fun CategoryScreen(api: ZalsarixApi, route: Route.Category) {
    val navigator = LocalNavigator.current
    val onSessionProblem = LocalSessionProblem.current
    // These are keyed on route, so switching category starts over with empty lists, a zero counter
    // and no error, and the two categories never mix.
    val movies = remember(route) { mutableStateListOf<Item>() }
    val series = remember(route) { mutableStateListOf<Series>() }
    val next = remember(route) { mutableStateOf(0) }
    val loading = remember(route) { mutableStateOf(false) }
    val error = remember(route) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val grid = rememberLazyGridState()

    LaunchedEffect(route) { loadMore(scope, next, loading, route, api, movies, series, onSessionProblem, error) }

    // True once the last visible item is within 10 items of the end of the grid.
    val nearEnd by remember { derivedStateOf { (grid.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= grid.layoutInfo.totalItemsCount - 10 } }
    // This is keyed on the boolean, so it reruns only when nearEnd flips; scrolling further while
    // already near the end does not call loadMore again. With 30 items and a last visible index of
    // 20, the test is 20 >= 20, so it is true. On an empty grid it is 0 >= -10, so it is also true
    // at start.
    LaunchedEffect(nearEnd) {
        if (nearEnd) loadMore(scope, next, loading, route, api, movies, series, onSessionProblem, error)
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle(route.title)
        error.value?.let { MessageBox(it, "Tente novamente em instantes.") }
        // A kind of "movie" checks movies and any other kind checks series. The text shows only
        // while that list is empty and loading.
        if ((if (route.kind == "movie") movies.size else series.size) == 0 && loading.value) Text("Carregando…", color = ZalsarixColors.silver500, fontSize = 18.sp)
        // Adaptive fits as many columns as can each be at least posterWidth plus 8dp wide.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(posterWidth + 8.dp),
            state = grid,
            contentPadding = PaddingValues(10.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) { gridContent(route, movies, series, navigator) }
    }
}
