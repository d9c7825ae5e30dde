/*
 * Holds the candidate's chosen language and profile text and turns them into text fragments for a
 * language-model prompt. It also maps the language to a BCP 47 locale tag.
 */
package com.pelletix.ai.data.model

/**
 * Candidate-provided context folded into practice prompts.
 */
data class PracticeContext(
    val language: PracticeLanguage,
    val seniority: String,
    val companyType: String,
    val jobDescription: String,
    val resumeSnippet: String,
) {
    /**
     * The exhaustive when over the enum means a new language needs its own directive here. The
     * Bengali and Hindi lines also ask that JSON keys stay in English.
     */
    fun languageDirectiveForLlm(): String = when (language) {
        PracticeLanguage.EN -> "Use clear, professional English for all natural-language fields in the JSON or plain-text reply."
        PracticeLanguage.BN -> "Use natural Bengali (Bangla) for all user-facing sentences. Keep JSON keys in English."
        PracticeLanguage.HI -> "Use natural Hindi (Devanagari) for all user-facing sentences. Keep JSON keys in English."
    }

    /**
     * Maps each language to a tag with a fixed region; for example, BN gives bn-BD.
     */
    fun speechRecognizerLanguageTag(): String = when (language) {
        PracticeLanguage.EN -> "en-US"
        PracticeLanguage.BN -> "bn-BD"
        PracticeLanguage.HI -> "hi-IN"
    }

    /**
     * Only non-blank fields are added, and each long field follows its own heading line. The final
     * trim drops the last newline, so all-blank input yields an empty string.
     */
    fun contextualBlock(): String = buildString {
        if (seniority.isNotBlank()) appendLine("Candidate seniority level: $seniority")
        if (companyType.isNotBlank()) appendLine("Target company type: $companyType")
        if (jobDescription.isNotBlank()) {
            appendLine("Job description (candidate-provided, may be truncated):")
            appendLine(jobDescription)
        }
        if (resumeSnippet.isNotBlank()) {
            appendLine("Resume / background highlights (candidate-provided, may be truncated):")
            appendLine(resumeSnippet)
        }
    }.trim()
}
