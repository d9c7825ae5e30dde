/*
 * Three fixed kinds of suggestion: clarity, examples and concision.
 */
package com.pelletix.ai.data.model

enum class SuggestionType {
    ImproveClarity,
    AddExamples,
    BeConcise,
}
