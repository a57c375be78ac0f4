/*
 * Renders one entry of a lazy list of MovieRow values: a column holding a ContentRow of that row's
 * items and, only in some cases, a SeeAll button. ContentRow keys its cells with MovieItemId, and
 * the see-all handler is remembered per row.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.zalsarix.tv.data.MovieRow
import com.zalsarix.tv.ui.nav.Navigator

/**
 * One movie category in the movies list: a column with a titled row of the category's items
 * ("{title} ({count})") and, when the category holds more items than the row, a "See all" action.
 */
@Composable
internal fun MoviesSectionItem(row: MovieRow, navigator: Navigator) {
    // Children are spaced 4 dp apart and aligned to the start edge; the column itself gets
    // no modifier.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // With a cleaned title "Drama" and a count of 120, the header reads "Drama (120)". The
        // count can exceed the number of items actually shown.
        ContentRow("${row.title.cleanCategory()} (${row.count})", row.items, key = MovieItemId) { MovieCard(it) }
        // See all appears only when the count exceeds the items held. For example, a count of
        // 120 with 20 items shows it, while 20 and 20 omit it.
        if (row.count > row.items.size) {
            // The handler is rebuilt on first composition, or when
            // nav or row is a different instance.
            SeeAll(remember(navigator, row) { MovieRowSeeAllAction(navigator, row) })
        }
    }
}
