package com.pelletix.ai.ai

/**
 * User-selected rewrite style.
 */
enum class AnswerRewriteStyle {
    /**
     * Entries are user choices. Reordering them changes their ordinals.
     */
    Professional,
    Concise,
    Star,
}
