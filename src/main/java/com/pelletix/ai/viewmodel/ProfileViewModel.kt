/*
 * Keeps the profile settings in a private SharedPreferences file and mirrors them in a StateFlow
 * for the UI. The constructor reads every stored value once into the first ProfileUiState, falling
 * back to the same defaults the data class declares. After that, each setter writes one key and
 * then copies the new value into the state, so the flow and the file agree without storage being
 * read again. Display name, headline and email are never read or written here, so they keep their
 * data-class defaults.
 */
package com.pelletix.ai.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import com.pelletix.ai.data.model.PracticeLanguage
import com.pelletix.ai.tts.TtsVoiceLocale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The file name must stay stable: under a new name the file starts empty and every setting
     * returns to its default on the next launch.
     */
    private val prefs = application.getSharedPreferences("pelletix_profile", Context.MODE_PRIVATE)

    private val _ui = MutableStateFlow(
        ProfileUiState(
            notificationsEnabled = prefs.getBoolean(KEY_NOTIFICATIONS, true),
            soundEnabled = prefs.getBoolean(KEY_SOUND, false),
            reduceMotion = prefs.getBoolean(KEY_REDUCE_MOTION, false),
            ttsVoiceLocale = TtsVoiceLocale.fromPrefs(prefs),
            ttsSpeedKey = prefs.getString(KEY_TTS_SPEED, "1.0") ?: "1.0",
            practiceLanguage = PracticeLanguage.fromId(prefs.getString(KEY_PRACTICE_LANG, PracticeLanguage.EN.id)),
            practiceSeniority = prefs.getString(KEY_PRACTICE_SENIORITY, "mid") ?: "mid",
            practiceCompanyType = prefs.getString(KEY_PRACTICE_COMPANY, "midsize") ?: "midsize",
            jobDescription = prefs.getString(KEY_JOB_DESC, "") ?: "",
            resumeSnippet = prefs.getString(KEY_RESUME_SNIPPET, "") ?: "",
        )
    )
    /**
     * Read-only view for collectors; only the setters below change the value.
     */
    val uiState: StateFlow<ProfileUiState> = _ui.asStateFlow()

    fun setNotifications(value: Boolean) {
        // apply() queues the disk write and returns at once, so the state update on the next line
        // does not wait for storage.
        prefs.edit().putBoolean(KEY_NOTIFICATIONS, value).apply()
        // update applies the copy atomically, so two setters running at once each keep the other's
        // field.
        _ui.update { it.copy(notificationsEnabled = value) }
    }

    fun setSound(value: Boolean) {
        prefs.edit().putBoolean(KEY_SOUND, value).apply()
        _ui.update { it.copy(soundEnabled = value) }
    }

    fun setReduceMotion(value: Boolean) {
        prefs.edit().putBoolean(KEY_REDUCE_MOTION, value).apply()
        _ui.update { it.copy(reduceMotion = value) }
    }

    fun setTtsVoiceLocale(locale: TtsVoiceLocale) {
        prefs.edit().putString(KEY_TTS_LOCALE, locale.prefValue).apply()
        _ui.update { it.copy(ttsVoiceLocale = locale) }
    }

    /**
     * The speed stays as its text key, for example "1.0", and is not parsed here.
     */
    fun setTtsSpeedKey(key: String) {
        prefs.edit().putString(KEY_TTS_SPEED, key).apply()
        _ui.update { it.copy(ttsSpeedKey = key) }
    }

    fun setPracticeLanguage(language: PracticeLanguage) {
        prefs.edit().putString(KEY_PRACTICE_LANG, language.id).apply()
        _ui.update { it.copy(practiceLanguage = language) }
    }

    fun setPracticeSeniority(key: String) {
        prefs.edit().putString(KEY_PRACTICE_SENIORITY, key).apply()
        _ui.update { it.copy(practiceSeniority = key) }
    }

    fun setPracticeCompanyType(key: String) {
        prefs.edit().putString(KEY_PRACTICE_COMPANY, key).apply()
        _ui.update { it.copy(practiceCompanyType = key) }
    }

    /**
     * Empty text is stored as "", the same as the default, so a cleared field and a never-filled
     * one look alike.
     */
    fun setJobDescription(text: String) {
        prefs.edit().putString(KEY_JOB_DESC, text).apply()
        _ui.update { it.copy(jobDescription = text) }
    }

    fun setResumeSnippet(text: String) {
        prefs.edit().putString(KEY_RESUME_SNIPPET, text).apply()
        _ui.update { it.copy(resumeSnippet = text) }
    }

    /**
     * These names are part of the saved data: renaming one leaves its old value unread and the
     * field falls back to its default.
     */
    private companion object {
        const val KEY_NOTIFICATIONS = "notifications"
        const val KEY_SOUND = "sound"
        const val KEY_REDUCE_MOTION = "reduce_motion"
        const val KEY_TTS_LOCALE = "tts_voice_locale"
        const val KEY_TTS_SPEED = "tts_speed"
        const val KEY_PRACTICE_LANG = "practice_language"
        const val KEY_PRACTICE_SENIORITY = "practice_seniority"
        const val KEY_PRACTICE_COMPANY = "practice_company_type"
        const val KEY_JOB_DESC = "job_description"
        const val KEY_RESUME_SNIPPET = "resume_snippet"
    }
}
