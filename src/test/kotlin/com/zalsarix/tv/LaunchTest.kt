package com.zalsarix.tv

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LaunchTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshLaunchShowsLogin() {
        rule.onNodeWithText("Entrar").assertExists()
        rule.onNodeWithText("E-MAIL").assertExists()
        rule.onNodeWithText("SENHA").assertExists()
    }
}
