/*
 * Shows the localized message saying text-to-speech is unsupported as a snackbar, and suspends the
 * calling coroutine until it is dismissed.
 */
package com.pelletix.ai.ui.screens.interview

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.pelletix.ai.R

internal suspend fun showTtsNotSupportedSnackbar(
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    snackbarHostState.showSnackbar(context.getString(R.string.tts_error_not_supported))
}
