/*
 * Builds ProfileViewModel for a ViewModelProvider, passing PelletixApplication as its Application;
 * a request for any other ViewModel class throws IllegalArgumentException.
 */
package com.pelletix.ai.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.pelletix.ai.PelletixApplication

class ProfileViewModelFactory(
    private val application: PelletixApplication,
) : ViewModelProvider.Factory {
    /**
     * The cast holds because the check below ensures a ProfileViewModel fits T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ProfileViewModel::class.java)) {
            return ProfileViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
