/*
 * Writes the category's id into the shared selected state when invoked; LiveSectionChipItem
 * compares each chip's id with this state to mark the selected one.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.runtime.MutableState

import com.zalsarix.tv.data.Category

// Click handler of a category chip: makes it the selected category.
internal class LiveSectionSelectCategory(
    private val category: Category,
    private val selected: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        this.selected.value = category.id
    }
}
