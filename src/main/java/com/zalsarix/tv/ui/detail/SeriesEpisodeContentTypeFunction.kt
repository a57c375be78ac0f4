/*
 * Index-based adapter for an Item content-type function; nullable results pass through, and bad
 * indexes throw.
 */
package com.zalsarix.tv.ui.detail

import com.zalsarix.tv.data.Item

internal class SeriesEpisodeContentTypeFunction(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
