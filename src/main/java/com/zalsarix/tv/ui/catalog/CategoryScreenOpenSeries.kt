/*
 * Holds a navigator and a series, and when invoked as a click callback hands both to openSeries.
 */
package com.zalsarix.tv.ui.catalog

import com.zalsarix.tv.data.Series
import com.zalsarix.tv.ui.nav.Navigator

// Click handler of a series poster in the category grid.
internal class CategoryScreenOpenSeries(
    private val nav: Navigator,
    private val series: Series,
) : Function0<Unit> {
    override fun invoke() {
        this.nav.openSeries(this.series)
    }
}
