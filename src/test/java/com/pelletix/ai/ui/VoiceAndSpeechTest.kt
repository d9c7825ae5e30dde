/*
 * Covers read-aloud and voice answers on the interview screen using Robolectric's text-to-speech
 * and speech-recognizer shadows. The tests set profile preferences by their raw keys before
 * opening a track, then fire the engine's init callback and the recognizer's result and error
 * callbacks by hand. They check what the app spoke or typed, which language it asked for, and the
 * messages for failures and refusals. They also check that the engine and recognizer are released
 * on leaving the screen.
 */
package com.pelletix.ai.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.pelletix.ai.MainActivity
import com.pelletix.ai.advance
import com.pelletix.ai.advanceUntil
import com.pelletix.ai.hasNode
import com.pelletix.ai.openTrack
import com.pelletix.ai.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class VoiceAndSpeechTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun tapSpeaker() {
        // The first speaker button belongs to the welcome bubble.
        rule.onAllNodesWithContentDescription("Read aloud")[0].performClick()
        rule.advance(100)
    }

    /** The engine the app created, as Robolectric hosts it. */
    private fun engine() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /** Robolectric has no recognition service unless one is installed. */
    private fun installRecognitionService() {
        // SpeechRecognizer reports recognition as available only when a service answers the
        // recognition service intent, so this registers one with the shadow package manager.
        val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "test.speech"; name = "Recognizer" } }
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), info)
    }

    /**
     * Results arrive as a string list under RESULTS_RECOGNITION, in the same form for partial and
     * final results.
     */
    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    @Test
    fun speakerReadsTheReplyWithTheChosenVoiceAndShutsDownOnLeaving() {
        rule.activity.getSharedPreferences("pelletix_profile", 0).edit().putString("tts_voice_locale", "en_in").commit()
        // Lets the shadow engine accept en-IN, so the chosen voice is used rather than a fallback.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("en-IN"))
        rule.openTrack("Software Developer")
        tapSpeaker()
        // The shadow does not complete init by itself; the test reports success.
        engine().onInitListener.onInit(TextToSpeech.SUCCESS)
        rule.advance(200)
        // The welcome opens with one of three phrasings.
        assertTrue(engine().lastSpokenText.startsWith("Thanks for joining") || engine().lastSpokenText.startsWith("Good to meet") ||
            engine().lastSpokenText.startsWith("Welcome."))
        assertEquals(Locale.forLanguageTag("en-IN"), engine().currentLanguage)
        // The utterance is done, so the bubble no longer shows as playing.
        rule.advanceUntil { rule.onAllNodesWithContentDescription("Stop reading").fetchSemanticsNodes().isEmpty() }

        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForText("Interview coach")
        // Leaving the interview shuts the engine down.
        assertTrue(engine().isShutdown)
    }

    @Test
    fun failingEngineShowsTheSnackbar() {
        rule.openTrack("Software Developer")
        tapSpeaker()
        // A failed init turns the pending tap into the unsupported-voice snackbar.
        engine().onInitListener.onInit(TextToSpeech.ERROR)
        rule.waitForText("Read-aloud is not supported for this voice")
    }

    @Test
    fun recognisedSpeechFillsTheAnswerInThePracticeLanguage() {
        // Hindi practice asks the recognizer for hi-IN.
        rule.activity.getSharedPreferences("pelletix_profile", 0).edit().putString("practice_language", "hi").commit()
        installRecognitionService()
        // Granted up front so tapping the mic goes straight to listening.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rule.openTrack("Software Developer")
        rule.onNodeWithContentDescription("Answer by voice").performClick()
        rule.waitForText("Listening…")
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        assertEquals("hi-IN", shadowOf(recognizer).lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))

        // A partial result fills the field; the final one replaces it and ends listening.
        shadowOf(recognizer).triggerOnPartialResults(results("I led"))
        rule.advance(100)
        rule.onNode(hasSetTextAction()).assert(hasText("I led"))
        shadowOf(recognizer).triggerOnResults(results("I led the billing migration"))
        rule.advance(100)
        rule.onNode(hasSetTextAction()).assert(hasText("I led the billing migration"))
        assertTrue(!rule.hasNode("Listening…"))

        // Back while listening stops voice input and stays in the interview; the next Back leaves.
        rule.onNodeWithContentDescription("Answer by voice").performClick()
        rule.waitForText("Listening…")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.advance(100)
        assertTrue(!rule.hasNode("Listening…") && rule.hasNode("Tell me about yourself."))
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForText("Interview coach")
        // The recognizer from the first tap is destroyed when the screen is left.
        assertTrue(shadowOf(recognizer).isDestroyed)
    }

    @Test
    fun voiceErrorsAndRefusalsAreExplained() {
        rule.openTrack("Software Developer")
        rule.onNodeWithContentDescription("Answer by voice").performClick()
        // No service is installed yet, so the mic reports recognition as unavailable.
        rule.waitForText("Speech recognition is unavailable")

        installRecognitionService()
        // Lets the first message time out before the next tap.
        rule.advance(5_000)
        rule.onNodeWithContentDescription("Answer by voice").performClick()
        rule.advance(100)
        // With a service present but no permission, the tap asks for RECORD_AUDIO alone, and
        // denying it opens an explanation dialog.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        rule.waitForText("Microphone needed")
        rule.waitForText("Allow microphone access to answer by voice.")
        rule.onNode(hasText("OK")).performClick()

        // With the permission granted, a no-match error from the recognizer is explained as no
        // speech heard.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rule.onNodeWithContentDescription("Answer by voice").performClick()
        rule.advance(100)
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        rule.waitForText("No speech was heard")
    }
}
