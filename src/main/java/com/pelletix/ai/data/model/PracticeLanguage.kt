/*
 * fromId matches ids ignoring case, so "HI" gives HI. Null or unknown ids give EN.
 */
package com.pelletix.ai.data.model

enum class PracticeLanguage(val id: String) {
    EN("en"),
    BN("bn"),
    HI("hi"),
    ;

    companion object {
        fun fromId(id: String?): PracticeLanguage = entries.find { it.id.equals(id, ignoreCase = true) } ?: EN
    }
}
