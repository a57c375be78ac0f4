/*
 * Maps a grid index to a content type by fetching items[index] and applying contentType; the
 * result may be null.
 */
package com.zalsarix.tv.ui.catalog

import com.zalsarix.tv.data.Item

internal class LiveSectionContentType(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
