/*
 * Defines the screen routes the navigator stacks; data classes give equal routes equal values.
 */
package com.zalsarix.tv.ui.nav

/** Rotas empilháveis na navegação. */
sealed interface Route {
    data class Category(val kind: String, val id: String, val title: String) : Route
    data class Series(val id: String) : Route
    data class Movie(val id: String) : Route
    data class Player(val request: PlayRequest) : Route
}
