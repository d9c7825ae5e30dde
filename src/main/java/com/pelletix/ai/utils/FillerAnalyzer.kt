/*
 * Builds an optional delivery note for a typed answer from two checks: how many casual filler
 * phrases a word-bounded, case-insensitive regex finds, and whether the answer has only 1 to 11
 * words.
 */
package com.pelletix.ai.utils

/** Lightweight heuristic helpers for answer delivery notes. */
object FillerAnalyzer {

    private val fillerPattern = Regex(
        """\b(um|uh|like|you know|basically|kind of|sort of)\b""",
        RegexOption.IGNORE_CASE,
    )

    fun deliveryNote(answer: String): String? {
        val trimmed = answer.trim()
        if (trimmed.isEmpty()) return null
        val lower = trimmed.lowercase()
        val fillerHits = fillerPattern.findAll(lower).count()
        val wordCount = trimmed.split(Regex("\\s+")).count { it.isNotEmpty() }
        val parts = mutableListOf<String>()
        if (fillerHits > 0) {
            parts.add("Delivery: ~$fillerHits casual filler phrase(s) — short pauses often read more confident.")
        }
        if (wordCount in 1..11) {
            parts.add("Length: only $wordCount words — add context, your action, and a measurable result if you can.")
        }
        // Yields null when neither check fired, for example a 20-word answer with no fillers;
        // otherwise the one or two notes are joined with a space.
        return parts.joinToString(" ").ifBlank { null }
    }
}
