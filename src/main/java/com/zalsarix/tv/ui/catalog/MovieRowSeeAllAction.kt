/*
 * Click action that pushes a Category route of kind "movie" onto nav, using the row's id and the
 * row's title after cleanCategory.
 */
package com.zalsarix.tv.ui.catalog

import com.zalsarix.tv.data.MovieRow
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.nav.Route

internal class MovieRowSeeAllAction(
    private val nav: Navigator,
    private val row: MovieRow
) : () -> Unit {
    override fun invoke(): Unit {
        nav.push(
            route = Route.Category(
                kind = "movie",
                id = row.id,
                title = row.title.cleanCategory(),
            ),
        )
    }
}
