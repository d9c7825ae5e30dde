/*
 * Shows the caller-supplied message in a snackbar and suspends until the snackbar is dismissed.
 */
package com.pelletix.ai.ui.screens.interview

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNeedAnswerSnackbar(
    snackbarHostState: SnackbarHostState,
    needAnswerMessage: String
) {
    snackbarHostState.showSnackbar(needAnswerMessage)
}
