/*
 * Loads data in Compose and shows one of three states. rememberLoad runs a suspend block in a
 * LaunchedEffect and wraps the result in a LoadHandle. LoadView then shows a loading label, a
 * message with a retry button, or the caller's content. Retrying bumps a counter that restarts the
 * effect, and API error codes become friendly messages through catalogMessage.
 */
package com.zalsarix.tv.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.FriendlyMessage
import com.zalsarix.tv.data.Messages
import com.zalsarix.tv.data.SESSION_CODES
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.components.MessageBox
import com.zalsarix.tv.ui.nav.LocalSessionProblem
import com.zalsarix.tv.ui.theme.ZalsarixColors

/** Mensagens para os códigos do catálogo; os demais códigos usam as mensagens gerais. */
fun catalogMessage(code: String): FriendlyMessage =
    when (code) {
        "no_source" -> FriendlyMessage("Lista não vinculada", "Sua conta ainda não possui uma lista de conteúdos.")
        "not_found" -> FriendlyMessage("Conteúdo indisponível", "Este conteúdo não faz parte da sua lista ou foi removido dela.")
        else -> Messages.forCode(code)
    }

/** Executa [block] quando [keys] mudam ou ao tentar novamente; erros de sessão acionam LocalSessionProblem. */
@Composable
fun <T> rememberLoad(vararg keys: Any?, block: suspend () -> T): LoadHandle<T> {
    // This is not keyed, so the count survives key changes, and each increment relaunches the
    // effect.
    var retry by remember { mutableIntStateOf(0) }
    // Keyed on keys, so a key change resets to Loading in that same recomposition rather than
    // showing stale data first.
    var state by remember(*keys) { mutableStateOf<Load<T>>(Load.Loading) }
    val onSessionProblem = LocalSessionProblem.current
    LaunchedEffect(*keys, retry) {
        // On retry the keys are unchanged, so without this reset the Failed view would stay until
        // block returns.
        state = Load.Loading
        state = try {
            Load.Ready(block())
        } catch (e: ApiException) {
            // Only ApiException is caught, and the session callback runs before the Failed state
            // is set.
            if (e.code in SESSION_CODES) onSessionProblem()
            Load.Failed(catalogMessage(e.code))
        }
    }
    return LoadHandle(state) { retry += 1 }
}

/**
 * Both non-ready states fill the modifier's bounds and center their content, while Ready passes
 * data to content unwrapped.
 */
@Composable
fun <T> LoadView(handle: LoadHandle<T>, modifier: Modifier = Modifier, content: @Composable (T) -> Unit) {
    when (val s = handle.state) {
        Load.Loading -> Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Carregando…", color = ZalsarixColors.Silver500, fontSize = 18.sp)
        }
        is Load.Failed -> Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(Modifier.width(520.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                MessageBox(s.message.title, s.message.description)
                ZalsarixButton("Tentar novamente", handle.retry, modifier = Modifier.width(260.dp))
            }
        }
        is Load.Ready -> content(s.data)
    }
}
