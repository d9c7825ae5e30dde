package com.pelletix.ai.ai

/**
 * Remote LLM wiring (build-time). **Default: disabled.**
 *
 * ## Providers
 * - **`none`** (default)
 * - **`gemini`**
 * - **`openai`**
 *
 * Remote use counts as configured only when [API_KEY] is non-blank and [PROVIDER] is not `none`.
 */
object AiBackendConfig {

    /**
     * Plain string ids compared by value against PROVIDER.
     */
    object Provider {
        const val NONE = "none"
        const val GEMINI = "gemini"
        const val OPENAI = "openai"
    }

    /** One of the [Provider] values. */
    const val PROVIDER: String = Provider.NONE

    /** API key for the active provider. Required when [PROVIDER] is not `none`. */
    const val API_KEY: String = ""

    /** Model name for [Provider.GEMINI]. */
    const val GEMINI_MODEL: String = "gemini-1.5-flash"

    /** Model name for [Provider.OPENAI]. */
    const val OPENAI_MODEL: String = "gpt-4o-mini"

    /** Base URL of the OpenAI API; point it at another host (such as a local stand-in) to test. */
    const val OPENAI_BASE_URL: String = "https://api.openai.com/v1"

    /** Base URL of the Gemini API; point it at another host (such as a local stand-in) to test. */
    const val GEMINI_BASE_URL: String = "https://generativelanguage.googleapis.com/v1beta"

    /**
     * Both checks are needed. For example, PROVIDER gemini with a blank key is not configured.
     * With the defaults shown this is false.
     */
    val isConfigured: Boolean
        get() = API_KEY.isNotBlank() && PROVIDER != Provider.NONE
}
