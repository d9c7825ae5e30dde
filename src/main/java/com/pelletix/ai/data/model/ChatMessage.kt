package com.pelletix.ai.data.model

/**
 * Defaults to construction time; copy() keeps the original timestamp unless one is passed.
 */
data class ChatMessage(
    val id: String,
    val role: MessageRole,
    val text: String,
    val feedback: FeedbackResult? = null,
    val isTypingPlaceholder: Boolean = false,
    val timestampMs: Long = System.currentTimeMillis(),
    /** How the reply text was produced, if known. */
    val replySource: ReplySource? = null
)
