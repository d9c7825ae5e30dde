package com.pelletix.ai.viewmodel

/**
 * UI state for the session summary route (loading → data or missing session).
 */
sealed class SessionSummaryLoadState {
    data object Loading : SessionSummaryLoadState()

    /**
     * Separate from Loading so the screen can stop waiting once no session is found.
     */
    data object Missing : SessionSummaryLoadState()

    data class Ready(
        val data: SessionSummaryScreenState,
    ) : SessionSummaryLoadState()
}
