package com.zalsarix.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AndroidKeyStoreStandIn
import standin.ApiStandIn
import java.io.File

/**
 * The start command (./start): the API stand-in with its data file on loopback, then the real
 * MainActivity against it under Robolectric. Prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        ApiStandIn().start().use { server ->
            println("API stand-in at ${server.url}")
            AndroidKeyStoreStandIn.install()
            System.setProperty("zalsarix.api.url", server.url)
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.waitForIdle()
                val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                    .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.map { it.text }
                println("On screen:\n" + texts.joinToString("\n") { "  $it" })
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File("target/start.png")
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot: ${file.absolutePath}")
                }
            }
        }
    }
}
