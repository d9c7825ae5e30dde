package com.pelletix.ai.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.pelletix.ai.PelletixApplication

class SessionSummaryViewModelFactory(
    private val application: PelletixApplication,
    private val sessionId: String,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only SessionSummaryViewModel is built here, so sessionId can be passed in. Any other
        // class throws.
        if (modelClass.isAssignableFrom(SessionSummaryViewModel::class.java)) {
            return SessionSummaryViewModel(application, sessionId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
