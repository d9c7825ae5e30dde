/*
 * Marks whether a reply came from the live API or an offline mock.
 */
package com.pelletix.ai.data.model

enum class ReplySource { LiveApi, OfflineMock }
