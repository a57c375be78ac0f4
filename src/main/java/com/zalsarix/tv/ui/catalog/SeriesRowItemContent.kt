/*
 * Builds a lazy-list item lambda that renders the series row at a given index: a titled row of its
 * loaded items, plus a see-all control when more items exist than were loaded.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.zalsarix.tv.data.SeriesRow
import com.zalsarix.tv.ui.nav.Navigator

/** Conteúdo de cada linha de séries, com botão de "ver tudo" quando há mais itens do que os carregados. */
@Suppress("FunctionName")
internal fun SeriesRowItemContent(
    items: List<SeriesRow>,
    nav: Navigator,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val row = items[i]
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title shows the row's total count, not the number of loaded items.
        ContentRow(
            title = "${row.title.cleanCategory()} (${row.count})",
            items = row.items,
            key = SeriesItemId,
        ) { SeriesCard(it) }
        // For example, a count of 40 with 12 loaded items shows see-all, while a count equal to
        // the loaded size hides it.
        if (row.count > row.items.size) {
            // Keying remember on nav and row keeps the same action object across recompositions
            // until either one changes.
            SeeAll(remember(nav, row) { SeriesRowSeeAllAction(nav, row) })
        }
    }
}
