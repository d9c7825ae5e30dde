/*
 * Builds a PracticeContext from the profile SharedPreferences file. Unset keys fall back to
 * English, MID seniority, MIDSIZE company and empty text, and the two free-text fields are capped
 * in length.
 */
package com.pelletix.ai.data.prefs

import android.content.Context
import com.pelletix.ai.data.model.PracticeContext
import com.pelletix.ai.data.model.PracticeLanguage

object PracticeContextStore {

    /**
     * This is the character cap for the job description and resume text, so a capped value comes
     * back one character longer because of the ellipsis.
     */
    private const val MAX_FIELD = 1_800

    fun read(context: Context): PracticeContext {
        val p = context.getSharedPreferences(ProfilePreferenceKeys.FILE_NAME, Context.MODE_PRIVATE)
        val lang = PracticeLanguage.fromId(p.getString(ProfilePreferenceKeys.PRACTICE_LANGUAGE, "en"))
        // orEmpty turns a stored null into an empty string; the value is not checked against the
        // seniority constants.
        val seniority = p.getString(ProfilePreferenceKeys.PRACTICE_SENIORITY, PracticeSeniorityPreference.MID).orEmpty()
        val company = p.getString(ProfilePreferenceKeys.PRACTICE_COMPANY_TYPE, PracticeCompanyPreference.MIDSIZE).orEmpty()
        val jd = truncate(p.getString(ProfilePreferenceKeys.JOB_DESCRIPTION, "").orEmpty())
        val resume = truncate(p.getString(ProfilePreferenceKeys.RESUME_SNIPPET, "").orEmpty())
        return PracticeContext(
            language = lang,
            seniority = seniority,
            companyType = company,
            jobDescription = jd,
            resumeSnippet = resume
        )
    }

    /**
     * For example, a 2,000-character string becomes its first 1,800 characters plus "…" (1,801 in
     * all), while a string of 1,800 or fewer characters passes through unchanged.
     */
    private fun truncate(s: String): String =
        if (s.length <= MAX_FIELD) s else s.take(MAX_FIELD) + "…"
}
