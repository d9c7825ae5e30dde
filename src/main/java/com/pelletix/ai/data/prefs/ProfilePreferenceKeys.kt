/*
 * Key names inside the one private SharedPreferences file named by FILE_NAME. PracticeContextStore
 * and the TTS locale and speed lookups all open that file.
 */
package com.pelletix.ai.data.prefs

object ProfilePreferenceKeys {
    const val FILE_NAME = "pelletix_profile"
    const val NOTIFICATIONS = "notifications"
    const val SOUND = "sound"
    const val REDUCE_MOTION = "reduce_motion"
    const val TTS_VOICE_LOCALE = "tts_voice_locale"
    const val TTS_SPEED = "tts_speed"
    const val PRACTICE_LANGUAGE = "practice_language"
    const val PRACTICE_SENIORITY = "practice_seniority"
    const val PRACTICE_COMPANY_TYPE = "practice_company_type"
    const val JOB_DESCRIPTION = "job_description"
    const val RESUME_SNIPPET = "resume_snippet"
}
