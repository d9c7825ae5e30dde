/*
 * Holds one loaded session row together with its decoded question results and optional track
 * question total.
 */
package com.pelletix.ai.viewmodel

import com.pelletix.ai.data.local.InterviewSessionEntity
import com.pelletix.ai.data.model.PersistedQuestionResult

data class SessionDetailUiState(
    val entity: InterviewSessionEntity,
    val questions: List<PersistedQuestionResult>,
    val totalTrackQuestions: Int?,
)
