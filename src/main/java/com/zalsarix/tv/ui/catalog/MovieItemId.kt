/*
 * Stateless function returning an item's id; ContentRow uses it as the cell key.
 */
package com.zalsarix.tv.ui.catalog

import com.zalsarix.tv.data.Item

internal object MovieItemId : (Item) -> Any {
    override fun invoke(it: Item): Any {
        return it.id
    }
}
