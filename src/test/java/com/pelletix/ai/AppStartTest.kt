/*
 * Starts MainActivity under Robolectric and checks that the first screen shows the coach title and
 * the tab labels.
 */
package com.pelletix.ai

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeWithTabs() {
        // These match English string resources, so the test expects the English texts.
        rule.onNodeWithText("Interview coach").assertExists()
        rule.onNodeWithText("Mock interview").assertExists()
        rule.onNodeWithText("History").assertExists()
        rule.onNodeWithText("Profile").assertExists()
    }
}
