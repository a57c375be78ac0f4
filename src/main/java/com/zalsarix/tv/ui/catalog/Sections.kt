/*
 * Turns catalog entries into navigation: extension functions on Navigator push a Movie, Series or
 * Player route, and the private cards read the navigator from LocalNavigator and call these on
 * click. Player routes carry a PlayRequest holding the list to play and the index to start at.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.Category
import com.zalsarix.tv.data.HomeData
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.SESSION_CODES
import com.zalsarix.tv.data.SearchResult
import com.zalsarix.tv.data.Series
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.ui.common.LoadView
import com.zalsarix.tv.ui.common.catalogMessage
import com.zalsarix.tv.ui.common.rememberLoad
import com.zalsarix.tv.ui.components.MessageBox
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.nav.LocalSessionProblem
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.nav.PlayRequest
import com.zalsarix.tv.ui.nav.Route
import com.zalsarix.tv.ui.theme.ZalsarixColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val FAVORITES = "favorites"

fun Navigator.openMovie(item: Item) = push(Route.Movie(item.id))
fun Navigator.openSeries(s: Series) = push(Route.Series(s.id))

/** Open a channel and play. The given list becomes the zap set, starting at the channel (or the first one if absent). */
fun Navigator.playChannel(channels: List<Item>, item: Item) {
    // indexOf gives -1 when the item is missing, so for channels [a, b, c] item b yields 1 and an
    // absent item yields 0.
    val index = channels.indexOf(item).coerceAtLeast(0)
    push(Route.Player(PlayRequest(channels, index)))
}

fun Navigator.resume(item: Item) {
    // Plays only this one item; when it has no progress, both arguments to resumePosition are
    // null.
    push(Route.Player(PlayRequest(
        playlist = listOf(item),
        index = 0,
        startAtSec = resumePosition(item.progress?.positionSec, item.progress?.durationSec),
    )))
}

@Composable
internal fun MovieCard(item: Item) {
    val nav = LocalNavigator.current
    PosterCard(
        name = item.name,
        logoUrl = item.logoUrl,
        subtitle = movieSubtitle(item),
        onClick = { nav.openMovie(item) },
    )
}

@Composable
internal fun SeriesCard(series: Series) {
    val nav = LocalNavigator.current
    PosterCard(
        name = series.name,
        logoUrl = series.logoUrl,
        subtitle = seriesSubtitle(series),
        onClick = { nav.openSeries(series) },
    )
}

@Composable
internal fun SectionTitle(text: String) =
    Text(text = text, color = ZalsarixColors.White, fontSize = 28.sp, fontWeight = FontWeight.Black)

/*
 * Builds the TV catalog's home screen. It loads home data from the API under the "home" key, and
 * LoadView passes the loaded HomeData to a vertical list: a status message first, then horizontal
 * content rows. Each card's click is a remembered lambda that goes through the Navigator from
 * LocalNavigator, either to a detail screen or to live playback. Favorite channels are opened
 * through openFavoriteChannel, which rebuilds a channel queue from the same HomeData so playback
 * can move between channels of one group.
 */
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
                        name = it.seriesName ?: it.name,
                        logoUrl = it.logoUrl,
                        subtitle = if (it.seriesName != null) episodeLabel(it) else movieSubtitle(it),
                        progress = progressFraction(it),
                        onClick = remember(it, nav) { { nav.resume(it) } },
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
                        name = it.name,
                        logoUrl = it.logoUrl,
                        subtitle = movieSubtitle(it),
                        onClick = remember(it, nav) { { nav.openMovie(it) } },
                    )
                }
            }
            item {
                ContentRow("Séries adicionadas recentemente", d.recentSeries, key = { it.id }) {
                    PosterCard(
                        name = it.name,
                        logoUrl = it.logoUrl,
                        subtitle = seriesSubtitle(it),
                        onClick = remember(it, nav) { { nav.openSeries(it) } },
                    )
                }
            }
            item {
                ContentRow("Minha lista · filmes", d.myListItems, key = { it.id }) {
                    PosterCard(
                        name = it.name,
                        logoUrl = it.logoUrl,
                        subtitle = movieSubtitle(it),
                        onClick = remember(it, nav) { { nav.openMovie(it) } },
                    )
                }
            }
            item {
                ContentRow("Minha lista · séries", d.myListSeries, key = { it.id }) {
                    PosterCard(
                        name = it.name,
                        logoUrl = it.logoUrl,
                        subtitle = seriesSubtitle(it),
                        onClick = remember(it, nav) { { nav.openSeries(it) } },
                    )
                }
            }
        }
    }
}

/** Open a live channel with the home's channels as its list. */
private fun openLiveChannel(nav: Navigator, d: HomeData, item: Item) = nav.playChannel(d.channels, item)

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
            nav.playChannel(queue, queue[index])
            return
        }
    }
    // This is reached when the group is null or the channel is missing from its group. Playback
    // then gets a one-item queue starting at index 0.
    nav.playChannel(listOf(item), item)
}

/*
 * Builds the movies catalog screen. MoviesSection loads movie data through rememberLoad, and once
 * LoadView has a result it renders a scrolling column: a title, an optional empty-state message, a
 * "recently added" poster row, and one MoviesSectionItem per row. Every row gets the same
 * navigator.
 */
@Composable
internal fun HomeUnavailableMessage(onRetry: () -> Unit) {
    ErrorView("Sin contenido disponible en este servidor.", onRetry)
}

/** A short message with a retry button, laid out as LoadView's failure. */
@Composable
internal fun ErrorView(message: String, onRetry: () -> Unit) {
    Column(Modifier.width(520.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        EmptyText(message)
        ZalsarixButton("Tentar novamente", onRetry, modifier = Modifier.width(260.dp))
    }
}

@Composable
internal fun SeeAll(onClick: () -> Unit) {
    ZalsarixButton(text = "Ver todos", onClick = onClick, modifier = Modifier.width(170.dp))
}

@Composable
fun MoviesSection(api: ZalsarixApi) {
    val nav = LocalNavigator.current
    val load = rememberLoad("movies") { api.moviesRows() }
    LoadView(load) { data ->
        LazyColumn(
            contentPadding = PaddingValues(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            item {
                SectionTitle("PELÍCULAS")
            }
            // The message shows only when both lists are empty. If either has content, it is
            // skipped.
            if (data.recent.isEmpty() && data.rows.isEmpty()) {
                item {
                    HomeUnavailableMessage(
                        onRetry = {
                            load.retry()
                        },
                    )
                }
            }
            item {
                ContentRow("Adicionados recentemente", data.recent, key = { it.id }) { item ->
                    MovieCard(item)
                }
            }
            // Rows are keyed by id so Compose keeps each row's state across list changes.
            // Duplicate ids among rows make LazyColumn throw.
            items(
                data.rows,
                key = { it.id },
            ) { row ->
                MoviesSectionItem(
                    row = row,
                    navigator = nav,
                )
            }
        }
    }
}

/*
 * Composes the series catalog screen. A remembered load fetches the series rows, and LoadView
 * passes the result in once it is ready. From that data it builds one lazy column holding a
 * header, an optional empty message, the recently added row, and one row per group whose cards
 * open their series.
 */
// Loads the series rows and lays out the recent and row lists.
@Composable
fun SeriesSection(api: ZalsarixApi) {
    val nav = LocalNavigator.current
    val handle = rememberLoad("series") { api.seriesRows() }

    LoadView(handle) { data ->
        LazyColumn(contentPadding = PaddingValues(bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            item { SectionTitle("Séries") }
            // This shows only when both lists are empty; the recent row below is still added
            // either way.
            if (data.recent.isEmpty() && data.rows.isEmpty()) item { EmptyText("Nenhum episódio disponível") }

            item {
                ContentRow("Adicionadas recentemente", data.recent, key = { it.id }) {
                    SeriesCard(it)
                }
            }
            // Keying by row id lets the lazy column keep each row's state when rows move. Each
            // row is titled with its total and offers "Ver todos" when it holds more than it shows.
            items(data.rows.size, key = { data.rows[it].id }, itemContent = SeriesRowItemContent(data.rows, nav))
        }
    }
}

/*
 * Shows one catalog category as a poster grid that grows as the user scrolls. The per-route lists,
 * page counter, loading flag and error are passed to loadMore from two effects: one when the route
 * is entered and one when the grid nears its end. category then draws from the same lists.
 */
@Composable
fun CategoryScreen(api: ZalsarixApi, route: Route.Category) {
    val navigator = LocalNavigator.current
    val onSessionProblem = LocalSessionProblem.current
    // These are keyed on route, so switching category starts over with empty lists, a zero counter
    // and no error, and the two categories never mix.
    val movies = remember(route) { mutableStateListOf<Item>() }
    val series = remember(route) { mutableStateListOf<Series>() }
    val next = remember(route) { mutableStateOf<Int?>(0) }
    val loading = remember(route) { mutableStateOf(false) }
    val error = remember(route) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val grid = rememberLazyGridState()

    LaunchedEffect(route) { scope.loadMore(next, loading, route, api, movies, series, onSessionProblem, error) }

    // True once the last visible item is within 10 items of the end of the grid.
    val nearEnd by remember { derivedStateOf { (grid.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= grid.layoutInfo.totalItemsCount - 10 } }
    // This is keyed on the boolean, so it reruns only when nearEnd flips; scrolling further while
    // already near the end does not call loadMore again. With 30 items and a last visible index of
    // 20, the test is 20 >= 20, so it is true. On an empty grid it is 0 >= -10, so it is also true
    // at start.
    LaunchedEffect(nearEnd) {
        if (nearEnd) scope.loadMore(next, loading, route, api, movies, series, onSessionProblem, error)
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle(route.title)
        error.value?.let { MessageBox(it, "Tente novamente em instantes.") }
        // A kind of "movie" checks movies and any other kind checks series. The text shows only
        // while that list is empty and loading.
        if ((if (route.kind == "movie") movies.size else series.size) == 0 && loading.value) Text("Carregando…", color = ZalsarixColors.Silver500, fontSize = 18.sp)
        // Adaptive fits as many columns as can each be at least posterWidth plus 8dp wide.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(PosterWidth + 8.dp),
            state = grid,
            contentPadding = PaddingValues(10.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) { category(route, movies, series, navigator, this) }
    }
}

/*
 * Pages a movie or series category into snapshot lists and lays those lists out as lazy grid
 * items. The caller owns the lists and states; loadMore appends fetched pages to the same lists
 * that category hands to the grid, so new entries appear as they arrive. Paging advances through
 * nextOffset, and isLoading keeps loads from overlapping.
 */
// Loads the next page of the category, unless there is none left or a load is already running.
private fun CoroutineScope.loadMore(
    nextOffset: MutableState<Int?>,
    isLoading: MutableState<Boolean>,
    route: Route.Category,
    api: ZalsarixApi,
    movies: SnapshotStateList<Item>,
    seriesList: SnapshotStateList<Series>,
    onSessionExpired: () -> Unit,
    errorMessage: MutableState<String?>,
) {
    // A null offset means the last page was reached, so nothing is loaded and isLoading is left
    // untouched.
    val offset = nextOffset.value ?: return
    if (isLoading.value) return
    // Set before launching so that a second call arriving before the coroutine runs returns at the
    // isLoading check.
    isLoading.value = true
    launch {
        try {
            // Only entries whose id is not already listed are appended.
            if (route.kind == "movie") {
                val page = api.movies(route.id, offset)
                movies.addAll(page.items.filter { item -> movies.none { it.id == item.id } })
                nextOffset.value = page.nextOffset
            } else {
                val page = api.seriesPage(route.id, offset)
                seriesList.addAll(page.items.filter { item -> seriesList.none { it.id == item.id } })
                nextOffset.value = page.nextOffset
            }
            errorMessage.value = null
        } catch (error: ApiException) {
            // These codes mean the session itself is no longer usable.
            if (error.code in SESSION_CODES) {
                onSessionExpired()
            }
            // The message is set even after the session callback has fired; nextOffset stays
            // unchanged, so the next call retries the same offset.
            errorMessage.value = catalogMessage(error.code).title
        } finally {
            isLoading.value = false
        }
    }
}

// Grid cell of one movie poster; the click opens the movie.
private fun movie(nav: Navigator): @Composable LazyGridItemScope.(Item) -> Unit = { item ->
    PosterCard(item.name, item.logoUrl, movieSubtitle(item), remember(nav, item) { CategoryScreenOpenMovie(nav, item) })
}

// Grid cell of one series poster; the click opens the series.
private fun catalogSeries(nav: Navigator): @Composable LazyGridItemScope.(Series) -> Unit = { series ->
    PosterCard(series.name, series.logoUrl, seriesSubtitle(series), remember(nav, series) { CategoryScreenOpenSeries(nav, series) })
}

private fun category(
    route: Route.Category,
    movies: SnapshotStateList<Item>,
    series: SnapshotStateList<Series>,
    navigator: Navigator,
    scope: LazyGridScope,
) {
    // Any kind other than "movie" shows the series list; ids serve as grid keys, which the id
    // filter in loadMore keeps from repeating across pages.
    if (route.kind == "movie") {
        scope.items(
            items = movies,
            key = { it.id },
            itemContent = movie(navigator),
        )
    } else {
        scope.items(
            items = series,
            key = { it.id },
            itemContent = catalogSeries(navigator),
        )
    }
}

/*
 * Shows the live-channel screen as a category list on the left and a grid of channels on the
 * right, fetched from the API one page at a time. Changing the selected category starts a reset
 * load from page zero. Scrolling near the end of the grid asks for the next page. The local load
 * function, both effects and the layout all share the remembered Compose state declared at the
 * top. A null API result goes to the session-problem callback and is not shown as an error.
 */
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
                CategoryChip("Favoritos", selectedCategory == FAVORITES) { selectedCategory = FAVORITES }
            }
            // Rows are keyed by id, and selection matches on id too.
            items(categories, key = { it.id }) { category ->
                CategoryChip(category.name, selectedCategory == category.id) { selectedCategory = category.id }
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
                    selectedCategory == FAVORITES -> "Você ainda não tem canais favoritos."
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
                    ChannelCard(channel, onClick = {
                        navigator.playChannel(channels.toList(), channel)
                    })
                }
            }
        }
    }
}

/*
 * Supplies pieces of the catalogue screen: a paged loader for live channels, a focusable category
 * chip, and the "My list" section. loadLive keeps its progress in caller-owned MutableState
 * holders, read and written through thin inline accessors, and appends results to a
 * SnapshotStateList so Compose redraws as pages arrive. A loading flag set before the coroutine
 * starts and cleared in finally keeps fetches from overlapping. MyListSection hands a remembered
 * suspend loader to rememberLoad and LoadView, then shows the list's movie and series rows.
 */
// ── Catalogue tabs ──

private inline fun liveCategories(state: MutableState<List<Category>>) = state.value
/**
 * Unlike the other accessors, this one is internal, so code elsewhere in the module can read the
 * selected category.
 */
internal inline fun liveSelected(state: MutableState<String>) = state.value
private inline fun liveNext(state: MutableState<Int?>) = state.value
private inline fun liveLoading(state: MutableState<Boolean>) = state.value
private inline fun setLiveLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private inline fun liveError(state: MutableState<String?>) = state.value
private inline fun setLiveCategories(state: MutableState<List<Category>>, value: List<Category>) { state.value = value }
private inline fun setLiveNext(state: MutableState<Int?>, value: Int?) { state.value = value }
private inline fun setLiveError(state: MutableState<String?>, value: String?) { state.value = value }

// Fetches the next page of live channels (or the first one again on reset),
// skipping channels that are already listed.
private fun loadLive(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    next: MutableState<Int?>,
    api: ZalsarixApi,
    channels: SnapshotStateList<Item>,
    onSessionProblem: () -> Unit,
    selected: MutableState<String>,
    categories: MutableState<List<Category>>,
    error: MutableState<String?>,
    reset: Boolean,
) {
    // While a fetch is in flight, further calls do nothing, so repeated triggers cannot request
    // the same page twice.
    if (liveLoading(loading)) return
    // A reset starts at offset 0. Otherwise a null next offset means there are no more pages, and
    // the call returns before the loading flag is set.
    val offset = if (reset) 0 else liveNext(next) ?: return
    // The flag is set before launch, so a second call made before the coroutine runs still sees it
    // as true.
    setLiveLoading(loading, true)
    scope.launch {
        try {
            val page = api.live(liveSelected(selected), offset)
            // Categories are stored only while the stored list is empty, so later pages never
            // replace them.
            if (liveCategories(categories).isEmpty()) setLiveCategories(categories, page.categories)
            // The list is cleared only after a successful response, so a failed reset leaves the
            // old channels on screen.
            if (reset) channels.clear()
            // Only ids not already listed are added: with listed ids 1 and 2, a page of 2 and 3
            // adds only 3.
            channels.addAll(page.items.filter { item -> channels.none { it.id == item.id } })
            // A null offset here ends paging through the early return above.
            setLiveNext(next, page.nextOffset)
            setLiveError(error, null)
        } catch (e: ApiException) {
            // These three codes trigger the session callback; the error text is still set
            // afterwards.
            if (e.code in SESSION_CODES) {
                onSessionProblem()
            }
            setLiveError(error, catalogMessage(e.code).title)
        } finally {
            // Runs on success, on ApiException and on any other exception, so loading can never
            // stay stuck at true.
            setLiveLoading(loading, false)
        }
    }
}

@Composable
internal fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Focus shows red with a white border and a 1.04 scale, while selection only changes the grey
    // shades and font weight.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(44.dp),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) ZalsarixColors.Graphite700 else ZalsarixColors.Graphite900,
            contentColor = if (selected) ZalsarixColors.White else ZalsarixColors.Silver300,
            // Red = focus, never selection state.
            focusedContainerColor = ZalsarixColors.Red500,
            focusedContentColor = ZalsarixColors.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.04f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(3.dp, ZalsarixColors.White)),
        ),
    ) {
        Box(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                label,
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// ── My list ──

@Composable
fun MyListSection(api: ZalsarixApi) {
    // Keyed on api, so the same lambda survives recomposition and is rebuilt only when the api
    // changes.
    val load = remember(api) { suspend { api.myList() } }
    LoadView(
        rememberLoad("my-list", block = load),
    ) { page ->
        // The movies and series rows of the list, or the empty message when both are empty.
        ComposableSingletonsSections.myListContent(page)
    }
}

/*
 * Small helpers read or write Compose state holders (text, numbers, flags and category lists), and
 * one hands a chosen search item to the navigator for live playback. EmptyText draws a short line
 * of muted text. The helpers share no state of their own; each works only on the holder passed in.
 */
// State accessors used by the search, category and live sections.
private fun searchSectionLambda1(state: MutableState<String>): String = state.value
/**
 * Writing value on a MutableState notifies Compose, so composables that read this holder recompose
 * with the new text.
 */
private fun searchSectionLambda2(state: MutableState<String>, value: String) { state.value = value }
private fun searchSectionLambda4(state: MutableState<String>): String = state.value
private fun searchSectionLambda5(state: MutableState<String>, value: String) { state.value = value }

// Plays a live channel picked from the search results.
internal fun playSearchChannel(navigator: Navigator, result: SearchResult, item: Item) {
    // Passes the result's live field together with the chosen item.
    navigator.playChannel(result.live, item)
}

@Composable
internal fun EmptyText(text: String) {
    // Always uses the fixed silver colour and 17sp size, with no other styling.
    Text(text, color = ZalsarixColors.Silver500, fontSize = 17.sp)
}

private fun categoryScreenLambda4(state: MutableState<Int>, value: Int) { state.value = value }
private fun categoryScreenLambda10(state: MutableState<String>, value: String) { state.value = value }
/**
 * Takes a read-only State, so the flag can only be read here, never changed.
 */
private fun categoryScreenLambda13(state: State<Boolean>): Boolean = state.value
/**
 * The holder allows null, but this setter only ever stores a non-null list, replacing the previous
 * one whole.
 */
private fun liveSectionLambda2(state: MutableState<List<Category>?>, list: List<Category>) { state.value = list }
private fun liveSectionLambda5(state: MutableState<String?>, value: String) { state.value = value }
private fun liveSectionLambda9(state: MutableState<Int>, value: Int) { state.value = value }
private fun liveSectionLambda15(state: MutableState<String?>, value: String) { state.value = value }
private fun liveSectionLambda18(state: State<Boolean>): Boolean = state.value
