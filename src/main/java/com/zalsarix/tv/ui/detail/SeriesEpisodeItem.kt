/*
 * Renders one episode row whose play action opens the player at that episode's position in the
 * list.
 */
package com.zalsarix.tv.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.nav.Navigator

private fun playEpisode(nav: Navigator, episodes: List<Item>, ep: Item) {
    // playFrom matches by id, so the first episode with that id wins; if no episode matches,
    // playback starts at the first one.
    playFrom(nav, episodes, ep)
}

/** Una línea de la lista de episodios; el lambda de reproducción se recuerda
 *  por navegador, lista y episodio. */
@Composable
private fun LazyItemScope.SeriesEpisodeItem(nav: Navigator, episodes: List<Item>, ep: Item) {
    val onPlay = remember(nav, episodes, ep) { { playEpisode(nav, episodes, ep) } }
    EpisodeRow(ep, onPlay)
}
