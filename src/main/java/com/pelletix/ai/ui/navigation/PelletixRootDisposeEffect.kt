package com.pelletix.ai.ui.navigation

import androidx.compose.runtime.DisposableEffectResult

import com.pelletix.ai.viewmodel.InterviewViewModel

/** Persists the interview session when the effect leaves composition. */
class PelletixRootDisposeEffect(
    private val vm: InterviewViewModel,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        vm.persistSessionIfNeeded()
    }
}
