package com.zalsarix.tv

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.AndroidKeyStoreStandIn
import standin.ApiStandIn

/** MainActivity run the way a user runs it, against the API stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
abstract class AppTestBase {
    open fun standIn() = ApiStandIn()
    val server: ApiStandIn by lazy { standIn().start() }

    @get:Rule val compose = createEmptyComposeRule()
    var scenario: ActivityScenario<MainActivity>? = null

    @Before fun pointAppAtStandIn() {
        AndroidKeyStoreStandIn.install()
        System.setProperty("zalsarix.api.url", server.url)
    }

    @After fun stop() {
        scenario?.close()
        server.close()
    }

    fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitFor(text: String, timeoutMs: Long = 10_000) = try {
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("\"$text\" not shown; the screen:\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
    }

    /**
     * Clicks the first clickable node that shows the text, or the last: the sidebar comes before the section's
     * content, and an open screen after the home it covers.
     */
    fun click(text: String, last: Boolean = false) {
        waitFor(text)
        val nodes = compose.onAllNodes(hasClickAction() and (hasText(text) or hasAnyDescendant(hasText(text))))
        nodes[if (last) nodes.fetchSemanticsNodes().size - 1 else 0]
            .apply { runCatching { performScrollTo() } }.performClick()
    }

    /** A remote key, down and up, through the window callback as the device delivers it. */
    fun key(code: Int) {
        compose.waitForIdle()
        scenario!!.onActivity {
            it.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            it.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        compose.waitForIdle()
    }

    fun waitGone(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** The player's view, once the player screen is open. */
    fun playerView(): PlayerView {
        compose.waitUntil(5_000) { findPlayerView() != null }
        return findPlayerView()!!
    }

    fun findPlayerView(): PlayerView? {
        var found: PlayerView? = null
        scenario!!.onActivity { found = find(it.window.decorView) }
        return found
    }

    private fun find(view: View): PlayerView? = view as? PlayerView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** Scrolls each scrollable list until a node with the text is composed, where it can be. */
    fun scrollTo(text: String) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        lists.fetchSemanticsNodes().indices.forEach { runCatching { lists[it].performScrollToNode(hasText(text)) } }
        waitFor(text)
    }

    /** Reads the open player on the main thread, where ExoPlayer must be used. */
    fun <T> onPlayer(read: (Player) -> T): T {
        val player = playerView().player!!
        var value: T? = null
        scenario!!.onActivity { value = read(player) }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    fun waitPlaying(suffix: String) = compose.waitUntil(5_000) { playing().endsWith(suffix) }

    /** The URI of the media item the player was handed. */
    fun playing(): String {
        compose.waitUntil(5_000) { onPlayer { it.currentMediaItem } != null }
        return onPlayer { it.currentMediaItem!!.localConfiguration!!.uri.toString() }
    }

    fun login(email: String, password: String = "senha123") {
        waitFor("ENTRAR")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(password)
        click("ENTRAR")
    }
}
