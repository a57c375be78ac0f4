/*
 * Enumerates the sidebar sections; each constant carries the label text shown for it.
 */
package com.zalsarix.tv.ui.home

/**
 * Seções da barra lateral, com seus rótulos.
 */
enum class Section(val label: String) {
    Home("Início"),
    Search("Buscar"),
    Movies("Filmes"),
    Series("Séries"),
    Live("Canais ao vivo"),
    MyList("Minha lista"),
    Account("Minha conta"),
}
