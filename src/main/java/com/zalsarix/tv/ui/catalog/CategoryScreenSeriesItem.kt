/*
 * Draws one series poster for a grid position, taking the name, logo URL and seriesSubtitle from
 * the Series at that index and giving PosterCard a click handler.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zalsarix.tv.data.Series
import com.zalsarix.tv.ui.nav.Navigator

// Grid item content: one series poster.
public class CategoryScreenSeriesItem(
  private val items: List<Any?>,
  private val nav: Navigator
) {
  @Composable
  public operator fun invoke(
    scope: LazyGridItemScope,
    index: Int
  ) {
    // This cast throws ClassCastException if the entry at this index is not a Series.
    val series: Series = items[index] as Series
    // Keyed on nav and series, so the same handler is reused across recompositions until either
    // changes.
    val onClick = remember(nav, series) { CategoryScreenOpenSeries(nav, series) }
    PosterCard(
        series.name,
        series.logoUrl,
        seriesSubtitle(series),
        onClick,
    )
  }
}
