package com.pelletix.ai.ai

/**
 * Wiring for cloud LLM calls, backed by [AiBackendConfig].
 */
object RemoteAiConfig {
    /**
     * Delegates to AiBackendConfig. With the defaults shown, this returns false.
     */
    fun isRemoteConfigured(): Boolean = AiBackendConfig.isConfigured

    /** Active provider id (no secrets). */
    fun providerId(): String = AiBackendConfig.PROVIDER
}
