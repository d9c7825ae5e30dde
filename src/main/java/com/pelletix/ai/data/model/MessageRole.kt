/*
 * Marks whether a chat message came from the user or the assistant.
 */
package com.pelletix.ai.data.model

enum class MessageRole {
    User,
    Assistant
}
