/*
 * Builds HistoryViewModel from the application's repository; any other requested ViewModel class
 * throws IllegalArgumentException, which is why the unchecked cast is reached only after the
 * isAssignableFrom check passes.
 */
package com.pelletix.ai.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelletix.ai.PelletixApplication

class HistoryViewModelFactory(
    private val application: PelletixApplication,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HistoryViewModel::class.java)) {
            return HistoryViewModel(application.repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
