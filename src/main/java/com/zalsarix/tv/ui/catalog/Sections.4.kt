/*
 * Composes the series catalog screen. A remembered load fetches the series rows, and LoadView
 * passes the result in once it is ready. From that data it builds one lazy column holding a
 * header, an optional empty message, the recently added row, and one row per group whose cards
 * open their series.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.ui.common.LoadView
import com.zalsarix.tv.ui.common.rememberLoad
import com.zalsarix.tv.ui.nav.localNavigator

// Loads the series rows and lays out the recent and row lists.
@Composable
fun SeriesSection(api: ZalsarixApi) {
    val nav = localNavigator.current
    val handle = rememberLoad("series") { api.seriesRows() }

    LoadView(handle) { data ->
        LazyColumn(contentPadding = PaddingValues(bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            item { ScreenHeader("Séries") }
            // This shows only when both lists are empty; the recent row below is still added
            // either way.
            if (data.recent.isEmpty() && data.rows.isEmpty()) item { EmptyState("Nenhum episódio disponível") }

            item {
                ContentRow("Adicionadas recentemente", data.recent, keyOf = { it.id }) { s, f ->
                    SerieCard(s, f)
                }
            }
            // Keying by row id lets the lazy column keep each row's state when rows move. Each
            // card's badge shows the row total, so 12 becomes "12", and tapping a card pushes that
            // series' route.
            items(data.rows, key = { it.id }) { row ->
                ContentRow(row.label, row.items, uniform = false, keyOf = { it.id }) { s, f ->
                    SerieCard(s, f, badge = row.total.toString()) { nav.push(Route.Serie(s.id)) }
                }
            }
        }
    }
}
