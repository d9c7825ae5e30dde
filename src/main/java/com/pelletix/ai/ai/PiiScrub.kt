/*
 * Replaces e-mail addresses, then phone-like runs, then 13 to 16 digit runs with fixed tags, each
 * pattern working on the previous result.
 */
package com.pelletix.ai.ai

/**
 * Best-effort redaction of e-mail addresses, phone numbers and card-like digit runs.
 */
object PiiScrub {
    private val email = Regex("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}", RegexOption.IGNORE_CASE)
    private val phone =
        Regex("(\\+?\\d[\\d\\s().-]{7,}\\d)")
    private val credit = Regex("\\b(?:\\d[ -]*?){13,16}\\b")

    fun scrub(text: String): String {
        // Blank input comes back unchanged.
        if (text.isBlank()) return text
        var t = text
        t = email.replace(t, "[redacted-email]")
        t = phone.replace(t, "[redacted-phone]")
        t = credit.replace(t, "[redacted-number]")
        return t
    }
}
