/*
 * Draws one movie poster for a grid position, taking the name, logo URL and movieSubtitle from the
 * Item at that index and giving PosterCard a click handler.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.nav.Navigator

// Grid item content: one movie poster.
public class CategoryScreenMovieItem(
  private val items: List<Any?>,
  private val nav: Navigator
) {
  @Composable
  public operator fun invoke(
    scope: LazyGridItemScope,
    index: Int
  ) {
    // This cast throws ClassCastException if the entry at this index is not an Item.
    val item: Item = items[index] as Item
    // Keyed on nav and item, so the same handler is reused across recompositions until either
    // changes.
    val onClick = remember(nav, item) { CategoryScreenOpenMovie(nav, item) }
    PosterCard(
        item.name,
        item.logoUrl,
        movieSubtitle(item),
        onClick,
    )
  }
}
