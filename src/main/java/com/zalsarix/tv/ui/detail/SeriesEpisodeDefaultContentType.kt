/*
 * Item-to-content-type function object that returns null for every item it receives.
 */
package com.zalsarix.tv.ui.detail

import com.zalsarix.tv.data.Item

internal object SeriesEpisodeDefaultContentType : (Item) -> Any? {
    override fun invoke(item: Item): Any? = null
}
