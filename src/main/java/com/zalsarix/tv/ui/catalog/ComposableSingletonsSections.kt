/*
 * Holds ready-made composable lambdas for the catalog screens. These include section titles,
 * empty-state texts, a spacer, a notice for an account without a content list, and card renderers
 * that draw an Item as a MovieCard or a Series as a SeriesCard. Each value is created once, when
 * the object is first used, and is then shared by every caller. One entry lays out a whole MyList
 * as its own vertical list.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.MyList
import com.zalsarix.tv.data.Series
import com.zalsarix.tv.ui.components.MessageBox

internal object ComposableSingletonsSections {
    /**
     * The LazyItemScope receiver means these entries are meant to be passed as item content inside
     * a lazy list builder.
     */
    val homeTitle: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Início") }
    val homeListNotLinked: @Composable (LazyItemScope.() -> Unit) = {
        MessageBox(
            "Lista não vinculada",
            "Sua conta ainda não possui uma lista de conteúdos. Fale com o suporte da VIDEOTECA.",
            error = false,
        )
    }
    /**
     * Several card renderers have the same body but are separate instances. Any one with the
     * matching parameter type draws the same card.
     */
    val homeRecentMovieCard: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val homeRecentSeriesCard: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val homeMyListMovieCard: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val homeMyListSeriesCard: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val moviesTitle: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Filmes") }
    val moviesEmptyText: @Composable (LazyItemScope.() -> Unit) = { EmptyText("Nenhum filme na sua lista.") }
    val moviesRecentCard: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val moviesRowCard: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val seriesTitle: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Séries") }
    val seriesEmptyText: @Composable (LazyItemScope.() -> Unit) = { EmptyText("Nenhuma série na sua lista.") }
    val seriesRecentCard: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val seriesRowCard: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val liveTitle: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Ao vivo") }
    /**
     * Adds a fixed 6.dp of height on top of whatever spacing the parent list arrangement already
     * puts between items.
     */
    val liveSpacer: @Composable (LazyItemScope.() -> Unit) = { Spacer(Modifier.height(6.dp)) }
    val myListTitle: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Minha lista") }
    val myListEmptyText: @Composable (LazyItemScope.() -> Unit) = {
        EmptyText("Sua lista está vazia. Abra um filme ou série e escolha \"Adicionar à minha lista\".")
    }
    val myListMovieCard: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val myListSeriesCard: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val myListContent: @Composable ((MyList) -> Unit) = { myList: MyList ->
        LazyColumn(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            item { SectionTitle("Minha lista") }
            // The message appears only when both lists are empty. If only films or only series are
            // missing, no message is shown.
            if (myList.items.isEmpty() && myList.series.isEmpty()) {
                item { EmptyText("Sua lista está vazia. Abra um filme ou série e escolha \"Adicionar à minha lista\".") }
            }
            // The films row is added unconditionally, keyed by each Item's id.
            item {
                ContentRow(
                    title = "Filmes",
                    items = myList.items,
                    key = { it.id },
                    card = { MovieCard(item = it) }
                )
            }
            // The series row is also added unconditionally, keyed by each Series id.
            item {
                ContentRow(
                    title = "Séries",
                    items = myList.series,
                    key = { it.id },
                    card = { SeriesCard(series = it) }
                )
            }
        }
    }
    /**
     * These are the last two card renderers, with the same bodies as the earlier Item and Series
     * ones.
     */
    val searchMovieCard: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val searchSeriesCard: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
}
