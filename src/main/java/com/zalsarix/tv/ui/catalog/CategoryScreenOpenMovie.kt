/*
 * Wraps a navigator and a movie item so that invoking it later as a click callback calls openMovie
 * with both.
 */
package com.zalsarix.tv.ui.catalog

import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.nav.Navigator

// Click handler of a movie poster in the category grid.
internal class CategoryScreenOpenMovie(
    private val nav: Navigator,
    private val item: Item,
) : Function0<Unit> {
    override fun invoke() {
        this.nav.openMovie(this.item)
    }
}
