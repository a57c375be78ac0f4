/*
 * Click action that pushes a Category route of kind "series" onto nav, using the row's id and the
 * row's title after cleanCategory.
 */
package com.zalsarix.tv.ui.catalog

import com.zalsarix.tv.data.SeriesRow
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.nav.Route

internal class SeriesRowSeeAllAction(
    private val nav: Navigator,
    private val row: SeriesRow
) : () -> Unit {
    override fun invoke(): Unit {
        nav.push(
            route = Route.Category(
                kind = "series",
                id = row.id,
                title = row.title.cleanCategory(),
            ),
        )
    }
}
