/*
 * Holds one immutable snapshot of the profile screen: account text, display toggles, speech voice
 * and rate, and practice settings. ProfileViewModel replaces it by copy on each change, so only
 * the three account fields rely on these defaults.
 */
package com.pelletix.ai.viewmodel

import com.pelletix.ai.data.model.PracticeLanguage
import com.pelletix.ai.tts.TtsVoiceLocale

data class ProfileUiState(
    val displayName: String = "Jordan Lee",
    val headline: String = "Interview practice · Pelletix AI",
    val email: String = "jordan.lee@mail.example",
    val notificationsEnabled: Boolean = true,
    val soundEnabled: Boolean = false,
    val reduceMotion: Boolean = false,
    val ttsVoiceLocale: TtsVoiceLocale = TtsVoiceLocale.EN_US,
    val ttsSpeedKey: String = "1.0",
    val practiceLanguage: PracticeLanguage = PracticeLanguage.EN,
    val practiceSeniority: String = "mid",
    val practiceCompanyType: String = "midsize",
    val jobDescription: String = "",
    val resumeSnippet: String = "",
)
