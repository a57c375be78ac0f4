/*
 * Builds the movies catalog screen. MoviesSection loads movie data through rememberLoad, and once
 * LoadView has a result it renders a scrolling column: a title, an optional empty-state message, a
 * "recently added" poster row, and one MoviesSectionItem per row. Every row gets the same
 * navigator. A Navigator extension builds the live-player route for a channel.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.common.LoadView
import com.zalsarix.tv.ui.common.rememberLoad
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.nav.Navigator

@Composable
internal fun HomeUnavailableMessage(onRetry: () -> Unit) {
    ErrorView("Sin contenido disponible en este servidor.", onRetry)
}

@Composable
internal fun SeeAll(onClick: () -> Unit) {
    ZalsarixButton(text = "Ver todos", onClick = onClick, modifier = Modifier.width(170.dp))
}

@Composable
fun MoviesSection(api: ZalsarixApi) {
    val nav = LocalNavigator.current
    val load = rememberLoad("movies") { api.moviesRows() }
    LoadView(load) { data ->
        LazyColumn(
            contentPadding = PaddingValues(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            item {
                SectionTitle("PELÍCULAS")
            }
            // The message shows only when both lists are empty. If either has content, it is
            // skipped.
            if (data.recent.isEmpty() && data.rows.isEmpty()) {
                item {
                    HomeUnavailableMessage(
                        onRetry = {
                        },
                    )
                }
            }
            item {
                ContentRow("Adicionados recentemente", data.recent, itemKey = { it.id }) { item ->
                    MoviePosterCard(
                        `item` = item,
                        onClick = {
                        },
                    )
                }
            }
            // Rows are keyed by id so Compose keeps each row's state across list changes.
            // Duplicate ids among rows make LazyColumn throw.
            items(
                data.rows,
                key = { it.id },
            ) { row ->
                MoviesSectionItem(
                    row = row,
                    navigator = nav,
                )
            }
        }
    }
}

fun Navigator.playChannel(
    channels: List<Item>,
    item: Item,
) {
    // indexOf gives -1 when the item is not in channels, and coerceAtLeast(0) turns that into 0.
    // An item with id 7 at index 2 gives "player/live/7/2"; if it is absent, the route is
    // "player/live/7/0".
    navigate("player/live/${item.id}/${channels.indexOf(item).coerceAtLeast(0)}")
}
