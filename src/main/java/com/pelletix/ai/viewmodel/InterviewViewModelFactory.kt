/*
 * Creates InterviewViewModel for the category resolved from categoryId through
 * InterviewCategory.fromId, passing the mock-interview and daily-drill flags through unchanged.
 * Any other requested ViewModel class throws IllegalArgumentException. Because the factory carries
 * these arguments, every different category or flag combination needs its own factory.
 */
package com.pelletix.ai.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.data.model.InterviewCategory

class InterviewViewModelFactory(
    private val application: PelletixApplication,
    private val categoryId: String,
    private val mockInterview: Boolean,
    private val dailyDrill: Boolean = false,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(InterviewViewModel::class.java)) {
            val category = InterviewCategory.fromId(categoryId)
            return InterviewViewModel(application, category, mockInterview, dailyDrill) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
