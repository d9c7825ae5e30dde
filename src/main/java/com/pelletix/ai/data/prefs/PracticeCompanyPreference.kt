/*
 * Company-type values read by PracticeContextStore, defaulting to MIDSIZE when unset.
 */
package com.pelletix.ai.data.prefs

/** Stored as SharedPreferences string */
object PracticeCompanyPreference {
    const val STARTUP = "startup"
    const val MIDSIZE = "midsize"
    const val ENTERPRISE = "enterprise"
}
