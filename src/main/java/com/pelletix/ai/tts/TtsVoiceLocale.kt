package com.pelletix.ai.tts

import android.content.Context
import android.content.SharedPreferences
import com.pelletix.ai.data.prefs.ProfilePreferenceKeys
import java.util.Locale

/**
 * Speech locale for interviewer TTS.
 * Stored as [prefValue] in SharedPreferences.
 */
enum class TtsVoiceLocale(
    val prefValue: String,
    val locale: Locale,
    /** Tuned per voice for naturalness on [TextToSpeech]. */
    val pitch: Float,
    val speechRate: Float,
) {
    /**
     * speechRate is a base that applyTo multiplies by the stored speed. For example, 1.04 at FAST
     * gives 1.3.
     */
    EN_US(
        prefValue = "en_us",
        locale = Locale.US,
        pitch = 1.0f,
        speechRate = 1.04f,
    ),
    EN_IN(
        prefValue = "en_in",
        locale = Locale.forLanguageTag("en-IN"),
        pitch = 1.05f,
        speechRate = 0.96f,
    ),
    BN_BD(
        prefValue = "bn_bd",
        locale = Locale.forLanguageTag("bn-BD"),
        pitch = 1.02f,
        speechRate = 0.98f,
    ),
    HI_IN(
        prefValue = "hi_in",
        locale = Locale.forLanguageTag("hi-IN"),
        pitch = 1.02f,
        speechRate = 0.98f,
    );

    companion object {
        fun fromPrefs(prefs: SharedPreferences): TtsVoiceLocale {
            val raw = prefs.getString(ProfilePreferenceKeys.TTS_VOICE_LOCALE, null)
            // Missing or unrecognised values give EN_US, so changing a prefValue resets existing
            // stored choices to EN_US.
            return entries.find { it.prefValue == raw } ?: EN_US
        }

        fun fromPrefs(context: Context): TtsVoiceLocale =
            fromPrefs(context.getSharedPreferences(ProfilePreferenceKeys.FILE_NAME, Context.MODE_PRIVATE))
    }
}
