package com.zalsarix.tv

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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

    fun waitFor(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun login(email: String, password: String = "senha123") {
        waitFor("ENTRAR")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(password)
        click("ENTRAR")
    }
}
