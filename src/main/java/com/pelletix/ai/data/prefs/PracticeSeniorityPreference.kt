/*
 * Seniority values stored as strings; PracticeContextStore falls back to MID.
 */
package com.pelletix.ai.data.prefs

object PracticeSeniorityPreference {
    const val JUNIOR = "junior"
    const val MID = "mid"
    const val SENIOR = "senior"
}
