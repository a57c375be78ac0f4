/*
 * Shows a full-screen Media3 player for one item of a PlayRequest playlist, loads its play session
 * from the API, drives playback from the remote control and reports playback errors to the user. A
 * LaunchedEffect keyed on the playlist index and a retry counter fetches the session and loads it
 * into one ExoPlayer that lives as long as the screen. A Player.Listener turns state changes into
 * buffering, failure, automatic live reconnects and moves to the next item. A key interceptor on
 * the KeyRouter maps remote keys to player actions through rememberUpdatedState snapshots.
 * selectItem and saveProgress are shared by the listener, the interceptor and disposal: one
 * switches items, the other stores VOD position through the API.
 */
package com.zalsarix.tv.ui.player

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import com.zalsarix.tv.ZalsarixTvApplication
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.FriendlyMessage
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.PlaySession
import com.zalsarix.tv.data.SESSION_CODES
import com.zalsarix.tv.ui.catalog.episodeLabel
import com.zalsarix.tv.ui.common.catalogMessage
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.components.MessageBox
import com.zalsarix.tv.ui.nav.LocalKeyRouter
import com.zalsarix.tv.ui.nav.LocalSessionProblem
import com.zalsarix.tv.ui.nav.PlayRequest
import com.zalsarix.tv.ui.theme.ZalsarixColors
import kotlin.math.pow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Tentativas automáticas de reconexão em transmissões ao vivo antes de
// mostrar o erro com a opção de tentar de novo manualmente.
internal const val MAX_LIVE_RECONNECTS = 3

// Salvar o progresso a cada intervalo enquanto o vídeo toca (VOD).
private const val PROGRESS_INTERVAL_MS = 10_000L

// Mensagens ao usuário para os erros do player.
private val SOURCE_OPEN_FAILED = FriendlyMessage(
    "Não foi possível abrir o vídeo",
    "A fonte não respondeu ou recusou a conexão com este conteúdo. Tente novamente em instantes ou escolha outro conteúdo.",
)
/**
 * HTTP 401 and 403 from the source map here in describe; 404 and 410 map to UPSTREAM_DENIED, and
 * any other status maps to UPSTREAM_ERROR.
 */
private val AUTH_DENIED = FriendlyMessage(
    "Acesso recusado pela fonte",
    "O servidor de origem recusou esta transmissão (acesso vencido, limite de conexões ou conteúdo indisponível).",
)
private val UPSTREAM_DENIED = FriendlyMessage(
    "Conteúdo indisponível no momento",
    "A fonte recusou esta transmissão (canal fora do ar, evento encerrado ou limite de conexões do seu acesso). Outros conteúdos podem funcionar normalmente.",
)
private val UPSTREAM_ERROR = FriendlyMessage(
    "A fonte não respondeu",
    "O servidor de origem deste conteúdo está fora do ar ou recusou a transmissão no momento.",
)
/**
 * Shown by the listener when a live session reaches STATE_ENDED instead of moving to the next
 * item.
 */
internal val LIVE_INTERRUPTED = FriendlyMessage(
    "Transmissão interrompida",
    "O canal parou de enviar sinal. Tente novamente ou escolha outro canal.",
)

// Classifica o erro para dar uma mensagem útil ao usuário: diferencia a
// resposta HTTP da fonte (401/403/404/410/outras), a falha de conexão e o
// formato que este aparelho não consegue decodificar.
internal fun describe(e: PlaybackException, container: String?): FriendlyMessage {
    // The cause is checked first because an HTTP rejection carries the real status code; for
    // example, a 403 yields AUTH_DENIED and a 500 yields UPSTREAM_ERROR.
    val source = e.cause
    if (source is HttpDataSource.InvalidResponseCodeException) {
        return when (source.responseCode) {
            401, 403 -> AUTH_DENIED
            410 -> UPSTREAM_DENIED
            404 -> UPSTREAM_DENIED
            else -> UPSTREAM_ERROR
        }
    }
    // Used only when the cause is not an InvalidResponseCodeException, so
    // ERROR_CODE_IO_BAD_HTTP_STATUS lands here only without a readable response code.
    return when (e.errorCode) {
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
        -> SOURCE_OPEN_FAILED
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
        PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
        PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED,
        -> {
            // The container name is appended in upper case, so "mkv" gives " (MKV)"; a null
            // container adds nothing.
            val fmt = container?.let { " (${it.uppercase()})" } ?: ""
            FriendlyMessage(
                "Formato não suportado neste aparelho",
                "A fonte enviou o vídeo$fmt, mas este aparelho não conseguiu decodificá-lo. " +
                    "Detalhe técnico: ${e.errorCodeName}.",
            )
        }
        else -> FriendlyMessage(
            "A reprodução foi interrompida",
            "A conexão com a transmissão falhou (${e.errorCodeName}). Tente novamente.",
        )
    }
}

/**
 * Tela cheia de vídeo.
 *
 *  • LISTA (request.playlist): em canais ao vivo, ▲▼ (D-pad ou CH+/CH−) trocam
 *    de canal e mostram o nome do item no canto; em VOD, ◀▶ voltam/avançam 10 s.
 *  • QUEDA AUTOMÁTICA: transmissões ao vivo tentam reconectar sozinhas até
 *    MAX_LIVE_RECONNECTS vezes; depois aparece um erro com "Tentar novamente".
 *
 * O progresso de VOD é salvo periodicamente enquanto o vídeo toca.
 */
@androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
@Composable
fun PlayerScreen(api: ZalsarixApi, request: PlayRequest, onExit: () -> Unit) {
    // The cast throws if the application object is not ZalsarixTvApplication; app supplies the user
    // agent and the scope that saveProgress uses.
    val context = LocalContext.current
    val app = context.applicationContext as ZalsarixTvApplication
    val router = LocalKeyRouter.current
    val onSessionProblem = LocalSessionProblem.current
    // Índice corrente na playlist e início (em segundos) do item.
    val index = remember { mutableIntStateOf(request.index) }
    // Read only when an item loads and converted to milliseconds there; selectItem resets it to 0,
    // so only the first item honours request.startAtSec.
    val startAtSec = remember { mutableLongStateOf(request.startAtSec) }
    // Incremented only by "Tentar novamente" so the load effect runs again even though the index
    // has not changed.
    val loadKey = remember { mutableIntStateOf(0) }
    val session = remember { mutableStateOf<PlaySession?>(null) }
    val failure = remember { mutableStateOf<FriendlyMessage?>(null) }
    val buffering = remember { mutableStateOf(true) }
    val controlsVisible = remember { mutableStateOf(false) }
    val osd = remember { mutableStateOf<String?>(null) } // rótulo do item ao trocar de canal/episódio
    // Counts consecutive automatic live reconnects; it goes back to 0 on STATE_READY, on a manual
    // item switch and on a manual retry.
    val reconnectAttempt = remember { mutableIntStateOf(0) }

    // Read again on every recomposition, so after the index changes the load effect that restarts
    // captures the new item.
    val item = request.playlist[index.intValue]

    // Built once per composition and released only in the listener effect's onDispose, so every
    // effect below shares this instance.
    val player = remember {
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(app.userAgent)
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(30_000)
        // The 10-second increments set here are what seekBack and seekForward use in the key
        // interceptor; passing true with the audio attributes lets the player handle audio focus.
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(httpFactory))
            .setSeekBackIncrementMs(10_000L)
            .setSeekForwardIncrementMs(10_000L)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                true,
            )
            .build()
            .also { it.playWhenReady = true }
    }

    val view = remember {
        PlayerView(context).also {
            it.player = player
            it.useController = true
            it.setControllerShowTimeoutMs(4000)
            // With auto show off, the controller appears only through showControls, so state
            // changes alone never bring up the bar.
            it.setControllerAutoShow(false)
            it.setShowNextButton(false)
            it.setShowPreviousButton(false)
            it.keepScreenOn = true
            it.isFocusable = false
            // As teclas chegam pelo interceptor do KeyRouter, não pelo foco da view.
            it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            // Mirrors the controller's visibility into Compose state so the title bar below
            // appears and disappears together with it.
            it.setControllerVisibilityListener(
                PlayerView.ControllerVisibilityListener { visibility ->
                    controlsVisible.value = visibility == View.VISIBLE
                },
            )
        }
    }

    // Carrega o item atual: pede a sessão à API e prepara o player. Roda de
    // novo ao trocar de item ou em "Tentar novamente". Entre itens o player é
    // limpo (stop + clearMediaItems) antes de carregar o próximo.
    LaunchedEffect(index.intValue, loadKey.intValue) {
        // Clears any earlier error and session first, so the overlays return to "Carregando…"
        // while the request is in flight.
        failure.value = null
        session.value = null
        buffering.value = true
        // Stopping and clearing before the suspend call keeps the previous stream from playing on
        // while the new session is fetched.
        player.stop()
        player.clearMediaItems()
        try {
            // If the index or loadKey changes while this call is suspended, the effect is
            // cancelled and restarted for the new key.
            val info = api.play(item.id)
            session.value = info
            val mediaItem = MediaItem.Builder()
                .setUri(info.url)
                .apply {
                    // Only "hls" and "mpegts" set an explicit MIME type; any other mode leaves
                    // detection to the player.
                    when (info.mode) {
                        "hls" -> setMimeType(MimeTypes.APPLICATION_M3U8)
                        "mpegts" -> setMimeType(MimeTypes.VIDEO_MP2T)
                    }
                }
                .build()
            // Live items start at C.TIME_UNSET, which is the default position; VOD starts at
            // startAtSec, so 90 seconds becomes 90 000 ms.
            player.setMediaItem(
                mediaItem,
                if (info.live) C.TIME_UNSET else startAtSec.longValue * 1000,
            )
            player.prepare()
            player.play()
        } catch (e: ApiException) {
            // Account problems notify the session handler, and the catalog message is still shown
            // in the failure overlay.
            if (e.code in SESSION_CODES) {
                onSessionProblem()
            }
            failure.value = catalogMessage(e.code)
        }
    }

    // Ouve o estado do player; ao sair, remove o listener e libera o player.
    val scope = rememberCoroutineScope()
    // Keyed on the player, which never changes, so the listener is added once and the player is
    // released when the screen leaves composition.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Only STATE_BUFFERING sets the flag; IDLE, READY and ENDED all clear it.
                buffering.value = state == Player.STATE_BUFFERING
                // Voltou a transmitir: zera o contador de reconexão.
                if (state == Player.STATE_READY) {
                    reconnectAttempt.intValue = 0
                } else if (state == Player.STATE_ENDED) {
                    // A live stream that ends counts as a dropped signal, while a VOD that ends
                    // counts as finished.
                    if (session.value?.live == true) {
                        failure.value = LIVE_INTERRUPTED
                    } else {
                        // done = true stores the full duration, so a finished video is recorded as
                        // fully watched.
                        saveProgress(player, app, session, api, request.playlist[index.intValue], done = true)
                        // Moves to the next item when one exists; after the last item the screen
                        // exits without wrapping around.
                        if (index.intValue + 1 < request.playlist.size) {
                            selectItem(request, index, player, app, session, api, startAtSec, reconnectAttempt, osd, index.intValue + 1)
                        } else {
                            onExit()
                        }
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                buffering.value = false
                // If no session is loaded yet, the error is dropped and no failure is shown.
                val info = session.value ?: return
                // Live errors get up to MAX_LIVE_RECONNECTS automatic retries; because the counter
                // resets only on READY, the fourth error in a row without recovery shows the
                // failure.
                if (info.live && reconnectAttempt.intValue < MAX_LIVE_RECONNECTS) {
                    reconnectAttempt.intValue += 1
                    // Espera um pouco mais a cada tentativa.
                    val attempt = reconnectAttempt.intValue
                    // The coroutine runs on the composition scope, so a pending reconnect is
                    // cancelled when the screen leaves.
                    scope.launch {
                        // The delay grows by 1.5 times per attempt: 850 ms, then 1275 ms, then
                        // 1912 ms after truncation.
                        delay((850L * 1.5.pow(attempt - 1)).toLong())
                        // A channel switch or a retry meanwhile loaded another session, which
                        // this reconnect must not replace.
                        if (session.value !== info) return@launch
                        // Recarrega a mesma URL do zero.
                        player.clearMediaItems()
                        // The same session URL and MIME rules are reused without asking the API
                        // again, and playback starts at the default live position.
                        player.setMediaItem(
                            MediaItem.Builder()
                                .setUri(info.url)
                                .apply {
                                    when (info.mode) {
                                        "hls" -> setMimeType(MimeTypes.APPLICATION_M3U8)
                                        "mpegts" -> setMimeType(MimeTypes.VIDEO_MP2T)
                                    }
                                }
                                .build(),
                            C.TIME_UNSET,
                        )
                        player.prepare()
                        player.play()
                    }
                    return
                }
                // describe receives the session's container name for the unsupported-format
                // message.
                failure.value = describe(error, info.container)
            }

            // A pause or a stall stores the current VOD position. The end is stored by the ENDED
            // branch, and a stop by the load effect comes after selectItem stored the old item;
            // by then the index already names the next item.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (!isPlaying && session.value != null && player.playbackState != Player.STATE_ENDED) {
                    saveProgress(player, app, session, api, request.playlist[index.intValue])
                }
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // Salva o progresso periodicamente enquanto um VOD toca.
    LaunchedEffect(index.intValue, session.value) {
        // Keyed on the session too, so the loop restarts once a new session arrives and stops for
        // live items or while loading.
        if (session.value == null ||
            session.value?.live == true
        ) return@LaunchedEffect
        // The loop ends only when the effect is cancelled by a new index, a new session or
        // disposal; paused time is skipped by the isPlaying check.
        while (true) {
            delay(PROGRESS_INTERVAL_MS)
            if (player.isPlaying) {
                saveProgress(player, app, session, api, request.playlist[index.intValue])
            }
        }
    }

    // Some o OSD de troca de canal após alguns segundos.
    LaunchedEffect(osd.value) {
        // A new label restarts the effect and its 3-second timer, so quick channel switches keep
        // the OSD visible.
        if (osd.value != null) {
            delay(3_000)
            osd.value = null
        }
    }

    // O interceptor do controle remoto precisa ler estados atuais sem religar o
    // registro a cada tecla.
    val playerReady = rememberUpdatedState(session.value)
    val playerFailed = rememberUpdatedState(failure.value)
    val currentIndex = rememberUpdatedState(index.intValue)

    // Controle remoto: OK/Play-Pause alternam (ao vivo, retomar volta ao ponto
    // atual); MediaPlay/MediaPause tocam/pausam; VOD: ◀▶ voltam/avançam 10 s;
    // ao vivo: ▲▼ ou CH+/CH− trocam de canal; Próximo/Anterior trocam de item.
    DisposableEffect(Unit) {
        router.interceptor = setInterceptor@{ event ->
            val info = playerReady.value ?: return@setInterceptor false
            // While the failure overlay is up, keys go on to the focused retry and back buttons.
            if (playerFailed.value != null) return@setInterceptor false
            val down = event.action == KeyEvent.ACTION_DOWN
            val live = info.live
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                -> {
                    // Checking repeatCount stops a held OK from toggling over and over; both the
                    // down and the up event are consumed.
                    if (down && event.repeatCount == 0) {
                        if (player.isPlaying) {
                            player.pause()
                        } else {
                            // Resuming live seeks to the default position, so playback continues
                            // from the current broadcast rather than the point where it paused.
                            if (live) player.seekToDefaultPosition()
                            player.play()
                        }
                        showControls(view)
                    }
                    true
                }
                KeyEvent.KEYCODE_MEDIA_PLAY ->
                    { if (down) { player.play(); showControls(view) }; true }
                KeyEvent.KEYCODE_MEDIA_PAUSE ->
                    { if (down) { player.pause(); showControls(view) }; true }
                // On live, left/right and fast-forward/rewind only reveal the controller.
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->
                    { if (down) { if (!live) player.seekForward(); showControls(view) }; true }
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND ->
                    { if (down) { if (!live) player.seekBack(); showControls(view) }; true }
                // On VOD, up/down only reveal the controller; currentIndex supplies the index at
                // the moment of the key press.
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP ->
                    { if (down && event.repeatCount == 0) { if (live) selectItem(request, index, player, app, session, api, startAtSec, reconnectAttempt, osd, currentIndex.value + 1) else showControls(view) }; true }
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN ->
                    { if (down && event.repeatCount == 0) { if (live) selectItem(request, index, player, app, session, api, startAtSec, reconnectAttempt, osd, currentIndex.value - 1) else showControls(view) }; true }
                // Next and Previous switch items for both live and VOD, and unlike up/down they
                // also accept key repeats.
                KeyEvent.KEYCODE_MEDIA_NEXT ->
                    { if (down) selectItem(request, index, player, app, session, api, startAtSec, reconnectAttempt, osd, currentIndex.value + 1); true }
                KeyEvent.KEYCODE_MEDIA_PREVIOUS ->
                    { if (down) selectItem(request, index, player, app, session, api, startAtSec, reconnectAttempt, osd, currentIndex.value - 1); true }
                KeyEvent.KEYCODE_BACK ->
                    // Com a barra visível, Voltar só a fecha; senão segue para o
                    // próximo tratador.
                    { if (view.isControllerFullyVisible) { if (down) view.hideController(); true } else false }
                else -> false
            }
        }
        onDispose {
            router.interceptor = null
            // Saves the item that is on screen at the moment the screen leaves composition.
            saveProgress(player, app, session, api, request.playlist[currentIndex.value])
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(ZalsarixColors.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        AndroidView(
            factory = { view },
            modifier = Modifier.fillMaxSize(),
        )
        // Falls back to the playlist item's name until the session's title arrives.
        val title = session.value?.title ?: item.name
        // The top bar stays visible during loading even while the controller is hidden.
        if (controlsVisible.value || session.value == null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ZalsarixColors.Black.copy(alpha = 0.55f))
                    .padding(start = 48.dp, end = 48.dp, top = 24.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(title, color = ZalsarixColors.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Picks the hint line: live with more than one item mentions channel switching, a
                // single live item shows only pause, and VOD shows seeking.
                val switching = session.value?.live == true && request.playlist.size > 1
                Text(
                    if (switching) "Ao vivo · ▲▼ ou CH+/CH− trocam de canal · OK pausa"
                    else if (session.value?.live == true) "Ao vivo · OK pausa"
                    else "OK pausa/continua · ◀▶ voltam/avançam 10 s",
                    color = ZalsarixColors.Silver300,
                    fontSize = 14.sp,
                )
            }
        }
        osd.value?.let { label ->
            Text(
                label,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(32.dp)
                    .background(ZalsarixColors.Black.copy(alpha = 0.75f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                color = ZalsarixColors.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // The status box shows only when no failure is up; during live retries it reads, for
        // example, "Reconectando… (2/3)".
        if (failure.value == null && (session.value == null || buffering.value)) {
            Text(
                if (reconnectAttempt.intValue > 0)
                    "Reconectando… (${reconnectAttempt.intValue}/$MAX_LIVE_RECONNECTS)"
                else "Carregando…",
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(ZalsarixColors.Black.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 22.dp, vertical = 12.dp),
                color = ZalsarixColors.Silver300,
                fontSize = 18.sp,
            )
        }
        // The overlay covers the whole player; both buttons stay reachable with the D-pad because
        // the interceptor returns false while a failure is set.
        failure.value?.let { message ->
            val retryFocus = remember { FocusRequester() }
            // Keyed on the message, so each new failure moves focus to the retry button.
            LaunchedEffect(message) { retryFocus.requestFocus() }
            Box(
                modifier = Modifier.fillMaxSize().background(ZalsarixColors.Black.copy(alpha = 0.85f)),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier.width(560.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    MessageBox(message.title, message.description)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        ZalsarixButton(
                            "Tentar novamente",
                            {
                                // Resetting the counter gives live streams a fresh set of
                                // automatic retries; bumping loadKey reruns the load effect for
                                // the same index.
                                reconnectAttempt.intValue = 0
                                loadKey.intValue += 1
                            },
                            Modifier.weight(1f).focusRequester(retryFocus),
                        )
                        ZalsarixButton(
                            "Voltar",
                            onExit,
                            Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the bar, which hides itself after the 4000 ms timeout set on the view.
 */
private fun showControls(view: PlayerView) {
    view.showController()
}

// Troca para outro item da playlist (com volta circular): salva o progresso
// do item atual, começa o novo do início e mostra o nome dele no OSD.
internal fun selectItem(
    request: PlayRequest,
    index: MutableIntState,
    player: ExoPlayer,
    app: ZalsarixTvApplication,
    session: MutableState<PlaySession?>,
    api: ZalsarixApi,
    startAtSec: MutableLongState,
    reconnectAttempt: MutableIntState,
    osd: MutableState<String?>,
    newIndex: Int,
) {
    // With one item or none, nothing changes and no OSD label appears.
    if (request.playlist.size <= 1) return
    // Saved before the index moves, so the progress belongs to the outgoing item.
    saveProgress(player, app, session, api, request.playlist[index.intValue])
    // Wraps in both directions: with 5 items, -1 becomes ((-1 % 5) + 5) % 5 = 4, and 5 becomes 0.
    index.intValue = ((newIndex % request.playlist.size) + request.playlist.size) % request.playlist.size
    // The new item starts from the beginning; the load effect, restarted by the index change,
    // reads this value.
    startAtSec.longValue = 0
    reconnectAttempt.intValue = 0 // troca manual cancela uma reconexão em andamento
    val item = request.playlist[index.intValue]
    // Episodes get the episodeLabel prefix before the name; other kinds show only their name.
    osd.value = if (item.kind == "episode") "${episodeLabel(item)} · ${item.name}" else item.name
}

// Grava o progresso deste item na API (só VOD). done=true grava a duração
// inteira (fim natural do vídeo); senão a posição corrente, se já passou do
// início.
internal fun saveProgress(
    player: ExoPlayer,
    app: ZalsarixTvApplication,
    session: MutableState<PlaySession?>,
    api: ZalsarixApi,
    item: Item,
    done: Boolean = false,
) {
    // Skips by the item's kind and also by the loaded session, so either one marking live is
    // enough.
    if (item.kind == "live") return
    if (session.value?.live == true) return // TV ao vivo não tem progresso
    // Null when the duration is unknown or zero, in which case done falls back to the current
    // position.
    val durationMs = player.duration.takeIf { it != C.TIME_UNSET && it > 0 }
    // With done = true and a known duration of 5 400 000 ms, 5400 seconds are stored.
    val positionMs = if (done && durationMs != null) durationMs else player.currentPosition
    val positionSec = positionMs / 1000
    // Positions under one second truncate to 0 and are not sent, which also covers a player that
    // has not started.
    if (positionSec <= 0) return
    // Launched on app.appScope rather than the screen's scope, so leaving the screen does not
    // cancel the request through this composable.
    app.appScope.launch {
        try {
            // The duration is sent in whole seconds, or null when it is unknown.
            api.saveProgress(item.id, positionSec, durationMs?.div(1000))
        } catch (_: ApiException) {
            // Falha ao salvar não interrompe a reprodução.
        }
    }
}
