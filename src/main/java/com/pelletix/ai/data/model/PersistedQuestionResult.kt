/*
 * Stores one answered question as a preview, a percent score and formatted feedback text.
 */
package com.pelletix.ai.data.model

data class PersistedQuestionResult(
    val questionPreview: String,
    val scorePercent: Int,
    val structuredFeedback: String
)
