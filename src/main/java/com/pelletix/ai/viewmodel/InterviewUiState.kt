package com.pelletix.ai.viewmodel

import com.pelletix.ai.data.model.ChatMessage

/**
 * Every field has a default, so InterviewUiState() is an empty, idle state with no messages.
 */
data class InterviewUiState(
    val roleTitle: String = "",
    val messages: List<ChatMessage> = emptyList(),
    val inputText: String = "",
    val isLoading: Boolean = false,
    val sendingAnswer: Boolean = false,
    /** Seconds left in the answer window. */
    val timerSecondsRemaining: Int? = null,
    val sessionComplete: Boolean = false,
    val mockInterview: Boolean = false,
    /** When true, the answer timer has run out. */
    val timerExpired: Boolean = false,
    /** Count for the current question slot. */
    val progressCurrent: Int = 0,
    val progressTotal: Int = 0,
    /** Session id whose session summary should be opened. */
    val pendingNavigateToSessionSummary: String? = null,
    /** BCP-47 language tag for speech-to-text. */
    val sttLanguageTag: String = "en-US",
    /** Short focused drill for today. */
    val dailyDrill: Boolean = false,
)
