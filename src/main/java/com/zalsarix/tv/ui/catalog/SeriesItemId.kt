/*
 * Stateless function mapping a Series to its id.
 */
package com.zalsarix.tv.ui.catalog

import com.zalsarix.tv.data.Series

internal object SeriesItemId : (Series) -> Any {
    override fun invoke(it: Series): Any {
        return it.id
    }
}
