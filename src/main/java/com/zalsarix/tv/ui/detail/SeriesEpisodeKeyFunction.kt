/*
 * Adapts an Item key function to list indexes; an index outside items throws.
 */
package com.zalsarix.tv.ui.detail

import com.zalsarix.tv.data.Item

internal class SeriesEpisodeKeyFunction(
    private val key: (Item) -> Any,
    private val items: List<Item>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
