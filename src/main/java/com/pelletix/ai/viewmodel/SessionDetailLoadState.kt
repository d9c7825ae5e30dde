/*
 * Three outcomes of loading a session detail: waiting, not found, or ready with its
 * SessionDetailUiState.
 */
package com.pelletix.ai.viewmodel

sealed class SessionDetailLoadState {
    data object Loading : SessionDetailLoadState()
    data object Missing : SessionDetailLoadState()
    data class Ready(val data: SessionDetailUiState) : SessionDetailLoadState()
}
