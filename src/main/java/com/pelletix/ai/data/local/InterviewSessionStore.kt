/*
 * Keeps interview sessions in memory as a StateFlow and mirrors them to a JSON file in app
 * storage. Construction starts a background load on an IO scope. addSession waits for that load,
 * then prepends under the mutex and rewrites the whole file. findSession and snapshotSessions read
 * the current value without waiting, so they can see an empty list before loading ends.
 */
package com.pelletix.ai.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InterviewSessionStore(context: Context) {

    private val file = File(context.applicationContext.filesDir, "pelletix_sessions.json")
    private val gson = Gson()
    private val mutex = Mutex()
    private val _sessions = MutableStateFlow<List<InterviewSessionEntity>>(emptyList())
    val sessions: StateFlow<List<InterviewSessionEntity>> = _sessions.asStateFlow()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Completes once the initial file read has set the flow, and addSession joins it.
     */
    private val loaded: Job

    init {
        loaded = scope.launch {
            mutex.withLock { _sessions.value = readFileOrEmpty() }
        }
    }

    // Newest session goes first; write failures are ignored.
    suspend fun addSession(session: InterviewSessionEntity): Unit = withContext(Dispatchers.IO) {
        // Waits for the load, so the list below is never built from the empty value before it.
        loaded.join()
        mutex.withLock {
            // Prepending keeps the newest first: stored [B, A] plus C becomes [C, B, A], and the
            // file then holds that full list.
            val next = listOf(session) + _sessions.value
            _sessions.value = next
            try {
                val json = gson.toJson(next)
                file.writeText(json)
            } catch (e: Exception) {
            }
        }
    }

    fun findSession(id: String): InterviewSessionEntity? =
        _sessions.value.find { it.id == id }

    fun snapshotSessions(): List<InterviewSessionEntity> = _sessions.value

    private fun readFileOrEmpty(): List<InterviewSessionEntity> {
        if (!file.exists()) return emptyList()
        return try {
            val type = object : TypeToken<List<InterviewSessionEntity>>() {}.type
            // An empty file parses to null, and a malformed one throws; both fall back to an empty
            // list rather than failing the load.
            gson.fromJson<List<InterviewSessionEntity>>(file.readText(), type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
