/*
 * Adapts a span function that takes an item into one that takes an index, so the grid can ask for
 * spans by position.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a grid index to the span of the movie at that position.
public class CategoryScreenMovieSpan(private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<Any?>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  /**
   * An index outside items makes List.get throw IndexOutOfBoundsException before span runs.
   */
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
      span.invoke(scope, items[index])
}
