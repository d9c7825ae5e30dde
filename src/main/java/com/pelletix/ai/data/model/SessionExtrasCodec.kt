/*
 * Converts SessionExtras to and from JSON with one shared Gson. decode returns null for null,
 * blank or unparseable input instead of throwing.
 */
package com.pelletix.ai.data.model

import com.google.gson.Gson

object SessionExtrasCodec {
    private val gson = Gson()

    fun encode(extras: SessionExtras): String = gson.toJson(extras)

    fun decode(json: String?): SessionExtras? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, SessionExtras::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
