/*
 * Sets every profile option through the UI, recreates the activity, and checks that the screen
 * shows the stored values again. It also checks that PracticeContextStore and TtsVoiceLocale read
 * those values from the preferences. The helpers find controls by semantics: toggles by position
 * in screen order, radio buttons by the label on their parent, and text fields by their label.
 */
package com.pelletix.ai.ui

import android.content.Context
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.pelletix.ai.MainActivity
import com.pelletix.ai.click
import com.pelletix.ai.data.model.PracticeLanguage
import com.pelletix.ai.data.prefs.PracticeContextStore
import com.pelletix.ai.tts.TtsVoiceLocale
import com.pelletix.ai.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Indexes follow screen order, so adding or moving a switch changes which setting each index
     * means.
     */
    private fun toggles() = rule.onAllNodes(isToggleable())

    private fun radio(label: String) = rule.onNode(isSelectable() and hasParent(hasText(label)))

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun settingsAreStoredShownAgainAndUsedForPractice() {
        rule.click("Profile")
        rule.onNodeWithText("What the AI coach does").performScrollTo()
        rule.onNodeWithText("Personal details are removed", substring = true).assertExists()
        // Each switch is flipped once. After the restart the first reads off and the other two on,
        // so the first started on and the others off.
        toggles()[0].performScrollTo().performClick()
        toggles()[1].performScrollTo().performClick()
        toggles()[2].performScrollTo().performClick()
        for (choice in listOf("Bengali", "Senior", "Startup", "Hindi (India)", "Fast")) rule.click(choice)
        field("Job description").performScrollTo().performTextInput("Build Android apps")
        field("Resume snippet").performScrollTo().performTextInput("Five years of Kotlin")
        // Lets the writes finish before the activity is recreated.
        rule.waitForIdle()

        // A new activity and a new view model read the stored values back.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Your practice settings")
        toggles()[0].assertIsOff()
        toggles()[1].assertIsOn()
        toggles()[2].assertIsOn()
        radio("Bengali").performScrollTo().assertIsSelected()
        radio("Hindi (India)").performScrollTo().assertIsSelected()
        field("Job description").performScrollTo().assert(hasText("Build Android apps"))
        field("Resume snippet").performScrollTo().assert(hasText("Five years of Kotlin"))

        val app = rule.activity.application
        val practice = PracticeContextStore.read(app)
        assertEquals(PracticeLanguage.BN, practice.language)
        // Bengali practice maps to the Bangladesh recognizer tag.
        assertEquals("bn-BD", practice.speechRecognizerLanguageTag())
        // Seniority and company type are stored as lowercase keys, not the labels shown.
        assertEquals("senior", practice.seniority)
        assertEquals("startup", practice.companyType)
        assertEquals("Build Android apps", practice.jobDescription)
        assertEquals("Five years of Kotlin", practice.resumeSnippet)
        assertEquals(TtsVoiceLocale.HI_IN, TtsVoiceLocale.fromPrefs(app))
        // The "Fast" choice is stored as the string 1.25 under the raw file and key names.
        assertEquals("1.25", app.getSharedPreferences("pelletix_profile", Context.MODE_PRIVATE).getString("tts_speed", null))
    }
}
