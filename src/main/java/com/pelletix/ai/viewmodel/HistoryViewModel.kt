/*
 * Exposes the repository's saved sessions as a StateFlow that starts empty and keeps collecting
 * for five seconds after the last subscriber leaves.
 */
package com.pelletix.ai.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelletix.ai.data.local.InterviewSessionEntity
import com.pelletix.ai.repository.InterviewRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class HistoryViewModel(
    repository: InterviewRepository,
) : ViewModel() {
    val sessions: StateFlow<List<InterviewSessionEntity>> =
        repository.observeSessions()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
