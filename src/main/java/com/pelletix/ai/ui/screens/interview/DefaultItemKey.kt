package com.pelletix.ai.ui.screens.interview

/**
 * Default content type for list items: always null.
 */
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item maps to the same null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
