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
    val `lambda$649136342`: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Início") }
    val `lambda$-2054599202`: @Composable (LazyItemScope.() -> Unit) = {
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
    val `lambda$-1319989859`: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val `lambda$-1811762272`: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val `lambda$900744283`: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val `lambda$408971870`: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val `lambda$1785165709`: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Filmes") }
    val `lambda$-1817435438`: @Composable (LazyItemScope.() -> Unit) = { EmptyText("Nenhum filme na sua lista.") }
    val `lambda$-535886537`: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val `lambda$-1757690874`: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val `lambda$526595061`: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Séries") }
    val `lambda$1218961210`: @Composable (LazyItemScope.() -> Unit) = { EmptyText("Nenhuma série na sua lista.") }
    val `lambda$-1461839293`: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val `lambda$-1041212473`: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val `lambda$48161136`: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Ao vivo") }
    /**
     * Adds a fixed 6.dp of height on top of whatever spacing the parent list arrangement already
     * puts between items.
     */
    val `lambda$-1564466087`: @Composable (LazyItemScope.() -> Unit) = { Spacer(Modifier.height(6.dp)) }
    val `lambda$1127431586`: @Composable (LazyItemScope.() -> Unit) = { SectionTitle("Minha lista") }
    val `lambda$1362252647`: @Composable (LazyItemScope.() -> Unit) = {
        EmptyText("Sua lista está vazia. Abra um filme ou série e escolha \"Adicionar à minha lista\".")
    }
    val `lambda$-2025312180`: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val `lambda$1777882703`: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
    val `lambda$643666583`: @Composable ((MyList) -> Unit) = { myList: MyList ->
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
    val `lambda$975146795`: @Composable ((Item) -> Unit) = { MovieCard(item = it) }
    val `lambda$-682472072`: @Composable ((Series) -> Unit) = { SeriesCard(series = it) }
}
