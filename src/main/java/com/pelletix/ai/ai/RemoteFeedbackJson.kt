/*
 * Holds a remote feedback payload, read through Gson names, and toFeedbackResult turns it into a
 * FeedbackResult with defaults filled in. Missing fields fall back to fixed values. Each bullet
 * list is trimmed, cleared of empty entries and capped at six. Suggestion types are inferred from
 * keywords in the suggestion and weakness bullets.
 */
package com.pelletix.ai.ai

import com.google.gson.annotations.SerializedName
import com.pelletix.ai.data.model.FeedbackResult
import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.data.model.SuggestionType

/**
 * Flexible JSON shape for remote feedback responses.
 * Maps to [FeedbackResult]; every field is optional.
 */
data class RemoteFeedbackJson(
    @SerializedName("scorePercent") val scorePercent: Int? = null,
    val summary: String? = null,
    val strengthBullets: List<String>? = null,
    val weaknessBullets: List<String>? = null,
    val suggestionBullets: List<String>? = null,
) {
    fun toFeedbackResult(reviewKind: FeedbackReviewKind): FeedbackResult {
        // A missing score defaults to 55. Other scores are clamped, so 130 becomes 100 and -5
        // becomes 0.
        val pct = scorePercent?.coerceIn(0, 100) ?: 55
        val sug = inferSuggestions(suggestionBullets, weaknessBullets)
        // A null or blank summary is replaced by the fixed fallback sentence.
        return FeedbackResult(
            scorePercent = pct,
            summary = summary?.trim().orEmpty().ifBlank { "Here is structured feedback for your answer." },
            suggestions = sug,
            reviewKind = reviewKind,
            strengthBullets = strengthBullets.orEmpty().map { it.trim() }.filter { it.isNotEmpty() }.take(6),
            weaknessBullets = weaknessBullets.orEmpty().map { it.trim() }.filter { it.isNotEmpty() }.take(6),
            suggestionBullets = suggestionBullets.orEmpty().map { it.trim() }.filter { it.isNotEmpty() }.take(6),
        )
    }

    /** Derives up to three suggestion types from keywords in the suggestion and weakness bullets. */
    private fun inferSuggestions(
        suggestionBullets: List<String>?,
        weaknessBullets: List<String>?,
    ): List<SuggestionType> {
        // Both lists are joined and lowercased, so the checks ignore case and match substrings.
        // For example, "Clarify" matches "clar".
        val text = (suggestionBullets.orEmpty() + weaknessBullets.orEmpty())
            .joinToString(" ")
            .lowercase()
        val out = mutableListOf<SuggestionType>()
        // Each keyword group adds at most one type, in fixed order: BeConcise, then AddExamples,
        // then ImproveClarity.
        if ("concise" in text || "filler" in text || "shorter" in text) {
            out.add(SuggestionType.BeConcise)
        }
        if ("example" in text || "metric" in text || "number" in text || "specific" in text) {
            out.add(SuggestionType.AddExamples)
        }
        if ("clar" in text || "structure" in text || "opening" in text || "role" in text) {
            out.add(SuggestionType.ImproveClarity)
        }
        // With no keyword match, or no bullets at all, ImproveClarity is added, so the result is
        // never empty.
        if (out.isEmpty()) {
            out.add(SuggestionType.ImproveClarity)
        }
        // Only three groups exist and each adds a different type, so distinct and take(3) leave
        // the built list as it is.
        return out.distinct().take(3)
    }
}
