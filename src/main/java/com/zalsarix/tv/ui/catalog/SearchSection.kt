/*
 * Runs a catalog search. Typed text lives in query, and pressing the keyboard search action or the
 * button copies its trimmed form into submitted, which drives api.search. Results appear as movie,
 * series and channel rows, and picking a channel plays it with the found channels. Both strings are saveable
 * state, so they are kept across recreation.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.ui.common.LoadView
import com.zalsarix.tv.ui.common.rememberLoad
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.components.TvTextField
import com.zalsarix.tv.ui.nav.LocalNavigator

@Composable
fun SearchSection(api: ZalsarixApi) {
    val navigator = LocalNavigator.current
    // Kept apart from submitted so that typing alone never starts a request.
    var query by rememberSaveable { mutableStateOf("") }
    // Only the submitted (trimmed) query triggers a search.
    var submitted by rememberSaveable { mutableStateOf("") }

    // Trims before storing, so "  ab " becomes "ab" (length 2) and a search runs, while " a "
    // becomes "a" and nothing loads.
    fun submit() {
        submitted = query.trim()
    }

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle("Buscar")
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Bottom) {
            TvTextField(
                value = query,
                onValueChange = { query = it },
                label = "Título do filme, série ou canal",
                modifier = Modifier.width(460.dp),
                placeholder = "Digite pelo menos 2 letras",
                imeAction = ImeAction.Search,
                onSubmit = { submit() }
            )
            ZalsarixButton("Buscar", onClick = { submit() }, modifier = Modifier.width(180.dp))
        }
        // Under two characters, no load starts and no result area or empty message is shown.
        if (submitted.length >= 2) {
            // The load is keyed on the submitted text and hands its result r to the lambda.
            LoadView(rememberLoad(submitted) { api.search(submitted) }) { r ->
                LazyColumn(verticalArrangement = Arrangement.spacedBy(18.dp)) {
                    val isEmpty = r.live.isEmpty() && r.movies.isEmpty() && r.series.isEmpty()
                    // The empty message is added on top of the three rows, which are still emitted
                    // with empty lists.
                    if (isEmpty) item { EmptyText("Nada encontrado para \"$submitted\".") }
                    item { ContentRow("Filmes", r.movies, key = { it.id }) { item -> MovieCard(item) } }
                    item { ContentRow("Séries", r.series, key = { it.id }) { item -> SeriesCard(item) } }
                    item {
                        // Passing r.live gives the player the found channels as its list, starting
                        // at the chosen one.
                        ContentRow("Canais", r.live, key = { it.id }) { item ->
                            ChannelCard(item, onClick = { playSearchChannel(navigator, r, item) })
                        }
                    }
                }
            }
        }
    }
}
