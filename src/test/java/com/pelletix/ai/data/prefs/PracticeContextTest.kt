/*
 * Tests how practice settings are read from shared preferences and turned into prompt text. read
 * returns defaults when nothing is saved, parses the language id and shortens long fields.
 * contextualBlock leaves out blank fields, and the language directive names the chosen language.
 */
package com.pelletix.ai.data.prefs

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.pelletix.ai.data.model.PracticeContext
import com.pelletix.ai.data.model.PracticeLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PracticeContextTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun defaultsAndTruncationWhenRead() {
        // With empty preferences the defaults are English, "mid" and "midsize", with blank job
        // description and resume.
        val defaults = PracticeContextStore.read(context)
        assertEquals(PracticeContext(PracticeLanguage.EN, "mid", "midsize", "", ""), defaults)
        // commit() writes synchronously, so the next read sees these values.
        context.getSharedPreferences(ProfilePreferenceKeys.FILE_NAME, Context.MODE_PRIVATE).edit()
            .putString(ProfilePreferenceKeys.PRACTICE_LANGUAGE, "HI")
            .putString(ProfilePreferenceKeys.JOB_DESCRIPTION, "j".repeat(2_000))
            .putString(ProfilePreferenceKeys.RESUME_SNIPPET, "r".repeat(1_800))
            .commit()
        val read = PracticeContextStore.read(context)
        assertEquals(PracticeLanguage.HI, read.language)
        // The Hindi id maps to the "hi-IN" recognizer tag.
        assertEquals("hi-IN", read.speechRecognizerLanguageTag())
        // A 2,000-character job description keeps 1,800 characters plus an ellipsis. A resume of
        // exactly 1,800 characters is kept whole, so the limit is inclusive.
        assertEquals("j".repeat(1_800) + "…", read.jobDescription)
        assertEquals("r".repeat(1_800), read.resumeSnippet)
    }

    @Test
    fun contextBlockSkipsBlankFieldsAndDirectiveFollowsLanguage() {
        // A whitespace-only seniority counts as blank, so a context with only blank fields yields
        // an empty block.
        assertEquals("", PracticeContext(PracticeLanguage.EN, " ", "", "", "").contextualBlock())
        assertEquals(
            "Candidate seniority level: senior\nJob description (candidate-provided, may be truncated):\nShip apps",
            PracticeContext(PracticeLanguage.BN, "senior", "", "Ship apps", "").contextualBlock(),
        )
        assertTrue(PracticeContext(PracticeLanguage.BN, "", "", "", "").languageDirectiveForLlm().contains("Bengali"))
        assertTrue(PracticeContext(PracticeLanguage.EN, "", "", "", "").languageDirectiveForLlm().contains("English"))
        // fromId falls back to English for null or unknown ids and ignores case.
        assertEquals(PracticeLanguage.EN, PracticeLanguage.fromId(null))
        assertEquals(PracticeLanguage.EN, PracticeLanguage.fromId("fr"))
        assertEquals(PracticeLanguage.BN, PracticeLanguage.fromId("Bn"))
    }
}
