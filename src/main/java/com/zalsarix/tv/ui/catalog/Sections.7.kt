/*
 * Shows the live-channel screen as a category list on the left and a grid of channels on the
 * right, fetched from the API one page at a time. Changing the selected category starts a reset
 * load from page zero. Scrolling near the end of the grid asks for the next page. The local load
 * function, both effects and the layout all share the remembered Compose state declared at the
 * top. A null API result goes to the session-problem callback and is not shown as an error.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalsarix.tv.data.Category
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.components.MessageBox
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.nav.LocalSessionProblem
import com.zalsarix.tv.ui.theme.ZalsarixColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Live-channels section: the category column on the left and the paged
 * channel grid on the right.
 */
@Composable
fun LiveSection(api: ZalsarixApi) {
    val navigator = LocalNavigator.current
    val sessionProblem = LocalSessionProblem.current
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    // This value is the key of the LaunchedEffect below, so every change to it triggers a reset
    // load.
    var selectedCategory by rememberSaveable { mutableStateOf<String?>(null) } // null = todos, "favorites"
    val channels = remember { mutableStateListOf<Item>() }
    // Holds the index of the last page appended. The first load sets it to 0 and the next
    // pagination call requests 1.
    var page by remember { mutableStateOf(0) }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    val gridState = rememberLazyGridState()

    // Carrega os canais da categoria selecionada; reset recomeça da primeira página
    fun load(reset: Boolean) {
        scope.launch {
            // Only pagination calls are skipped while a load runs. A reset always goes ahead, so a
            // category change starts fetching at once.
            if (isLoading && !reset) return@launch
            isLoading = true
            // For example, after pages 0 and 1 have loaded, page is 1, so a pagination call
            // requests page 2 while a reset requests page 0.
            val target = if (reset) 0 else page + 1
            try {
                val result = api.liveChannels(selectedCategory, target)
                // A null result leaves the channels, page and error unchanged. The finally block
                // still clears isLoading.
                if (result == null) {
                    sessionProblem()
                    return@launch
                }
                // The list is cleared only after the new page arrives, so the previous channels
                // stay visible during the request.
                if (reset) channels.clear()
                channels.addAll(result)
                page = target
                // Categories are fetched only while the list is empty. A null response becomes an
                // empty list and is tried again on the next successful load.
                if (categories.isEmpty()) categories = api.liveCategories().orEmpty()
                error = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.message ?: e.toString()
            } finally {
                isLoading = false
            }
        }
    }

    LaunchedEffect(selectedCategory) {
        // null = todos, "favorites" ou id de categoria
        load(true)
    }

    // Pagina conforme o usuário rola o grid
    val reachBottom by remember { derivedStateOf {
        // Example: with 40 items and index 28 as the last one visible, 28 >= 40 - 12 holds, so
        // reachBottom is true. An empty grid gives 0 >= -12, which is also true.
        val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        last >= gridState.layoutInfo.totalItemsCount - 12
    } }
    // This effect reruns only when reachBottom changes. It stays true while a page is appended
    // within the threshold, so it can request no further page until the user scrolls away and
    // back.
    LaunchedEffect(reachBottom) {
        // The emptiness check stops the always-true result for an empty grid from paging before
        // the reset load has filled it.
        if (reachBottom && channels.isNotEmpty()) {
            load(false)
        }
    }

    Row(modifier = Modifier.fillMaxSize()) {
        // Categorias
        LazyColumn(
            modifier = Modifier.width(230.dp),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            item {
                Text("Categorias", color = ZalsarixColors.Silver500, fontSize = 14.sp)
            }
            item {
                Spacer(modifier = Modifier.height(4.dp))
            }
            item {
                CategoryChip("Todos os canais", selectedCategory == null) { selectedCategory = null }
            }
            item {
                CategoryChip("Favoritos", selectedCategory == "favorites") { selectedCategory = "favorites" }
            }
            // Rows are keyed by id, but selection matches on slug.
            items(categories, key = { it.id }) { category ->
                CategoryChip(category.title, selectedCategory == category.slug) { selectedCategory = category.slug }
            }
        }

        Spacer(modifier = Modifier.width(20.dp))

        // Grade de canais
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            error?.let { MessageBox(it, "Tente novamente em instantes.") }
            // The empty-state text is drawn above the empty grid, and its wording depends on the
            // loading state and whether favorites are selected.
            if (channels.isEmpty()) Text(
                when {
                    isLoading -> "Carregando…"
                    selectedCategory == "favorites" -> "Você ainda não tem canais favoritos."
                    else -> "Nenhum canal nesta categoria."
                },
                color = ZalsarixColors.Silver500, fontSize = 17.sp,
            )
            // Adaptive cells fit as many columns as the width allows, each at least ChannelWidth
            // plus 8 dp wide.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(ChannelWidth + 8.dp),
                state = gridState,
                contentPadding = PaddingValues(10.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                items(channels, key = { it.id }) { channel ->
                    ChannelCard(channel, width = ChannelWidth, imageHeight = ChannelWidth * 0.62f, showProgress = false) {
                        navigator.openChannel(channel.id)
                    }
                }
            }
        }
    }
}
