/*
 * Draws one category chip for a row position; the Category at that index supplies the label, and
 * the chip shows as selected when its id equals selected.value.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.zalsarix.tv.data.Category

// Row item content: one category chip labelled with its name and item count.
public class LiveSectionChipItem(
  private val items: List<Any?>,
  private val selected: MutableState<String>
) {
  @Composable
  public operator fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    // This cast throws ClassCastException if the entry at this index is not a Category.
    val c: Category = items[index] as Category
    val onClick = remember(selected, c) { LiveSectionSelectCategory(c, selected) }
    // For example, name "News" with count 12 gives the label "News (12)".
    CategoryChip(
        "${c.name} (${c.count})",
        selected.value == c.id,
        onClick,
    )
  }
}
