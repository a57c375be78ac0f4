/*
 * Builds the TV catalog's home screen. It loads home data from the API under the "home" key, and
 * LoadView passes the loaded HomeData to a vertical list: a status message first, then horizontal
 * content rows. Each card's click is a remembered lambda that goes through the Navigator from
 * LocalNavigator, either to a detail screen or to live playback. Favorite channels are opened
 * through openFavoriteChannel, which rebuilds a channel queue from the same HomeData so playback
 * can move between channels of one group.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.HomeData
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.common.LoadView
import com.zalsarix.tv.ui.common.rememberLoad
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.components.MessageBox
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.nav.Navigator

// ─── Home ──────────────────────────────────────────────────────────

@Composable
fun HomeSection(api: ZalsarixApi) {
    // Read once per composition and captured by every click lambda below, which is why it is also
    // a remember key.
    val nav = LocalNavigator.current
    // The load handle's retry is reused as the refresh button's action below.
    val h = rememberLoad("home") { api.home() }
    LoadView(h) { d ->
        LazyColumn(
            contentPadding = PaddingValues(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            item { Spacer(Modifier.height(4.dp)) }
            // Three outcomes: with no source, the connect message shows; with a source still
            // importing or pending, the progress message shows; otherwise no message shows. The
            // content rows always follow in every case.
            if (d.status.hasSource) {
                // The source is still being imported: show progress and a manual refresh
                if (d.status.importing || d.status.status == "pending" || d.status.status == "importing") {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            MessageBox(
                                "Preparando sua lista",
                                "Seus filmes, séries e canais estão sendo carregados. Isso pode levar alguns minutos.",
                            )
                            // Pressing this runs the home load again, so the import status and the
                            // rows are re-read.
                            ZalsarixButton("Atualizar", onClick = h.retry, modifier = Modifier.width(220.dp))
                        }
                    }
                }
            } else {
                item {
                    MessageBox(
                        "Sua lista não está conectada",
                        "Abra o site Zalsarix para cadastrar sua lista de conteúdo e depois entre novamente pelo app.",
                    )
                }
            }
            item {
                // Episodes show the series name as the title with an episode label. Movies show
                // their own name with the movie subtitle.
                ContentRow(
                    title = "Continuar assistindo",
                    items = d.continueWatching,
                    key = { it.id },
                ) { it ->
                    PosterCard(
                        title = it.seriesName ?: it.name,
                        imageUrl = it.logoUrl,
                        subtitle = if (it.seriesName != null) episodeLabel(it) else movieSubtitle(it),
                        progress = progressFraction(it),
                        onClick = remember(it, nav) { { resume(nav, it) } },
                    )
                }
            }
            item {
                // Favorites open through openFavoriteChannel, and live channels open through
                // openLiveChannel. Both are keyed on d because the queue is built from d.channels.
                ContentRow("Canais favoritos", d.favorites, key = { it.id }) { it ->
                    ChannelCard(it, remember(it, d, nav) { { openFavoriteChannel(nav, d, it) } })
                }
            }
            item {
                ContentRow("Canais ao vivo", d.channels, key = { it.id }) { it ->
                    ChannelCard(it, remember(it, d, nav) { { openLiveChannel(nav, d, it) } })
                }
            }
            item {
                // Movie rows open the movie screen by id. Series rows open the series screen, so
                // the row type decides the destination.
                ContentRow("Filmes adicionados recentemente", d.recentMovies, key = { it.id }) {
                    PosterCard(
                        title = it.name,
                        imageUrl = it.logoUrl,
                        subtitle = movieSubtitle(it),
                        onClick = remember(it, nav) { { nav.openMovie(it.id) } },
                    )
                }
            }
            item {
                ContentRow("Séries adicionadas recentemente", d.recentSeries, key = { it.id }) {
                    PosterCard(
                        title = it.name,
                        imageUrl = it.logoUrl,
                        subtitle = seriesSubtitle(it),
                        onClick = remember(it, nav) { { nav.openSeries(it.id) } },
                    )
                }
            }
            item {
                ContentRow("Minha lista · filmes", d.myListItems, key = { it.id }) {
                    PosterCard(
                        title = it.name,
                        imageUrl = it.logoUrl,
                        subtitle = movieSubtitle(it),
                        onClick = remember(it, nav) { { nav.openMovie(it.id) } },
                    )
                }
            }
            item {
                ContentRow("Minha lista · séries", d.myListSeries, key = { it.id }) {
                    PosterCard(
                        title = it.name,
                        imageUrl = it.logoUrl,
                        subtitle = seriesSubtitle(it),
                        onClick = remember(it, nav) { { nav.openSeries(it.id) } },
                    )
                }
            }
        }
    }
}

/** Open a favorite channel — in its group context if it still belongs, else alone. */
private fun openFavoriteChannel(nav: Navigator, d: HomeData, item: Item) {
    val group = item.groupName
    if (group != null) {
        // The queue keeps d.channels order but only the channels in the favorite's group. For
        // example, with channels A(News), B(Sports) and C(Sports), and favorite C, the queue is
        // [B, C] and the index is 1.
        val queue = d.channels.filter { it.groupName == group }
        val index = queue.indexOfFirst { it.id == item.id }
        // The index is -1 when the favorite is no longer among the loaded channels of that group.
        // In that case it falls through to opening the channel alone.
        if (index >= 0) {
            nav.openLive(queue[index].id, queue, index)
            return
        }
    }
    // This is reached when the group is null or the channel is missing from its group. Playback
    // then gets a one-item queue starting at index 0.
    nav.openLive(item.id, listOf(item), 0)
}
