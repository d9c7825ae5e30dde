/*
 * Holds one scored review with a percent score, a summary and suggestion types; the review kind
 * defaults to Final, the bullet lists to empty and the delivery hint to null.
 */
package com.pelletix.ai.data.model

data class FeedbackResult(
    val scorePercent: Int,
    val summary: String,
    val suggestions: List<SuggestionType>,
    val reviewKind: FeedbackReviewKind = FeedbackReviewKind.Final,
    val strengthBullets: List<String> = emptyList(),
    val weaknessBullets: List<String> = emptyList(),
    val suggestionBullets: List<String> = emptyList(),
    /** Optional one-line delivery hint, separate from the suggestion bullets. */
    val deliveryHint: String? = null
)
