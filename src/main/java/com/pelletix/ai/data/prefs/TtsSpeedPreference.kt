/*
 * Stored speed strings; applyTo maps other values to 1.0.
 */
package com.pelletix.ai.data.prefs

object TtsSpeedPreference {
    const val SLOW = "0.75"
    const val NORMAL = "1.0"
    const val FAST = "1.25"
}
