/*
 * Maps the stored voice choice to a locale with tuned pitch and rate, and applies it to a
 * TextToSpeech engine, scaled by the stored speed. applyTo tries the exact locale first, then the
 * language on its own, then US English, plain English and finally the device default, and returns
 * the locale it set.
 */
package com.pelletix.ai.tts

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import com.pelletix.ai.data.prefs.ProfilePreferenceKeys
import com.pelletix.ai.data.prefs.TtsSpeedPreference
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
     * fromPrefs returns this entry when the stored value is missing or matches no prefValue.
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
            // A null or unknown raw value matches no entry, so it resolves to EN_US.
            return entries.find { it.prefValue == raw } ?: EN_US
        }

        fun fromPrefs(context: Context): TtsVoiceLocale =
            fromPrefs(context.getSharedPreferences(ProfilePreferenceKeys.FILE_NAME, Context.MODE_PRIVATE))
    }
}

/**
 * Applies language + pitch/rate for the current installed engine voices.
 * Falls back gracefully when a locale is unavailable on the device.
 */
fun TtsVoiceLocale.applyTo(tts: TextToSpeech, context: Context): Locale {
    val prefs = context.getSharedPreferences(ProfilePreferenceKeys.FILE_NAME, Context.MODE_PRIVATE)
    // For example, EN_IN with FAST gives 0.96 × 1.25 = 1.2, and EN_US with SLOW gives 1.04 × 0.75
    // = 0.78.
    val speedMult = when (prefs.getString(ProfilePreferenceKeys.TTS_SPEED, TtsSpeedPreference.NORMAL)) {
        TtsSpeedPreference.SLOW -> 0.75f
        TtsSpeedPreference.FAST -> 1.25f
        else -> 1.0f
    }
    val primary = locale
    var status = tts.setLanguage(primary)
    if (isLanguageAvailable(status)) {
        tts.setPitch(pitch.coerceIn(0.5f, 2.0f))
        // With the rates and multipliers defined here, the products run from 0.72 to 1.3, so the
        // clamp does not change them.
        tts.setSpeechRate((speechRate * speedMult).coerceIn(0.45f, 2.2f))
        return primary
    }
    // Dropping the country turns hi-IN into hi; this step is skipped when the primary locale
    // already has no country.
    val fallback = Locale(primary.language)
    if (primary != fallback && isLanguageAvailable(tts.setLanguage(fallback))) {
        tts.setPitch(pitch.coerceIn(0.5f, 2.0f))
        tts.setSpeechRate((speechRate * speedMult).coerceIn(0.45f, 2.2f))
        return fallback
    }
    // In this last-resort path the pitch goes back to 1.0 and the rate uses only the speed
    // multiplier, without the voice's tuned values.
    tts.setPitch(1.0f)
    tts.setSpeechRate((1.0f * speedMult).coerceIn(0.45f, 2.2f))
    status = tts.setLanguage(Locale.US)
    if (isLanguageAvailable(status)) return Locale.US
    status = tts.setLanguage(Locale.ENGLISH)
    if (isLanguageAvailable(status)) return Locale.ENGLISH
    // The device default is set without checking its status and is returned either way.
    tts.setLanguage(Locale.getDefault())
    return Locale.getDefault()
}

/**
 * Only these three codes count as usable; any other result, such as missing data or an unsupported
 * language, falls through to the next option.
 */
private fun isLanguageAvailable(status: Int): Boolean =
    status == TextToSpeech.LANG_AVAILABLE ||
        status == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
        status == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
