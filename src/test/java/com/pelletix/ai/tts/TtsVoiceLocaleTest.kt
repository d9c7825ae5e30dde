/*
 * Tests how the stored voice choice is read from the profile preferences and applied to an engine.
 * fromPrefs falls back to US English for a missing or unknown value. applyTo sets rate and pitch,
 * then tries the exact locale, its bare language and finally English, returning whichever the
 * engine accepted. FakeEngine stands in for the platform engine so the accepted locales and the
 * values set can be controlled and read back.
 */
package com.pelletix.ai.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import com.pelletix.ai.data.prefs.ProfilePreferenceKeys
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TtsVoiceLocaleTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences(ProfilePreferenceKeys.FILE_NAME, Context.MODE_PRIVATE)

    /** An engine that accepts only [available] and records what it is set to. */
    private class FakeEngine(context: Context, val available: Set<Locale>) : TextToSpeech(context, null) {
        // Last rate and pitch passed in, read back by the assertions; zero means never set.
        var rate = 0f
        var pitchSet = 0f
        override fun setLanguage(loc: Locale): Int {
            return if (loc in available) LANG_AVAILABLE else LANG_NOT_SUPPORTED
        }
        override fun setSpeechRate(speechRate: Float): Int { rate = speechRate; return SUCCESS }
        override fun setPitch(pitch: Float): Int { pitchSet = pitch; return SUCCESS }
    }

    @Test
    fun unknownOrMissingChoiceFallsBackToUsEnglish() {
        assertEquals(TtsVoiceLocale.EN_US, TtsVoiceLocale.fromPrefs(prefs))
        prefs.edit().putString(ProfilePreferenceKeys.TTS_VOICE_LOCALE, "xx").commit()
        assertEquals(TtsVoiceLocale.EN_US, TtsVoiceLocale.fromPrefs(prefs))
        // The stored value is the lowercase enum form, and the Context overload reads the same
        // preferences file.
        prefs.edit().putString(ProfilePreferenceKeys.TTS_VOICE_LOCALE, "bn_bd").commit()
        assertEquals(TtsVoiceLocale.BN_BD, TtsVoiceLocale.fromPrefs(context))
    }

    @Test
    fun applyScalesTheRateAndFallsBackThroughTheLanguage() {
        // The expected values equal the stored speed times a voice-specific factor: 0.75 × 0.96 =
        // 0.72 here and 1.25 × 0.98 = 1.225 for Hindi. The English fallback keeps 1.25 unchanged
        // with pitch 1.0.
        prefs.edit().putString(ProfilePreferenceKeys.TTS_SPEED, "0.75").commit()
        val exact = FakeEngine(context, setOf(Locale.forLanguageTag("en-IN")))
        assertEquals(Locale.forLanguageTag("en-IN"), TtsVoiceLocale.EN_IN.applyTo(exact, context))
        assertEquals(0.72f, exact.rate, 0.001f)
        assertEquals(1.05f, exact.pitchSet, 0.001f)

        prefs.edit().putString(ProfilePreferenceKeys.TTS_SPEED, "1.25").commit()
        // Only the bare "hi" is accepted, so the exact Indian variant is refused and the
        // language-only locale is what applyTo returns.
        val languageOnly = FakeEngine(context, setOf(Locale("hi")))
        assertEquals(Locale("hi"), TtsVoiceLocale.HI_IN.applyTo(languageOnly, context))
        assertEquals(1.225f, languageOnly.rate, 0.001f)

        // Neither Bengali form is accepted, so the last fallback, plain English, is used.
        val none = FakeEngine(context, setOf(Locale.ENGLISH))
        assertEquals(Locale.ENGLISH, TtsVoiceLocale.BN_BD.applyTo(none, context))
        assertEquals(1.25f, none.rate, 0.001f)
        assertEquals(1.0f, none.pitchSet, 0.001f)
    }
}
