/*
 * Loads one stored interview session by id when the view model is created, and publishes the
 * result through loadState. The lookup runs on the IO dispatcher. A missing row becomes Missing.
 * Otherwise the row's extras JSON is decoded into question results and a track total, which are
 * wrapped in Ready.
 */
package com.pelletix.ai.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.data.model.SessionExtrasCodec
import com.pelletix.ai.repository.InterviewRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SessionDetailViewModel(
    application: Application,
    private val sessionId: String,
) : AndroidViewModel(application) {
    /**
     * The cast requires the running Application to be PelletixApplication; any other type throws
     * ClassCastException at construction.
     */
    private val repository: InterviewRepository =
        (application as PelletixApplication).repository

    /**
     * Starts as Loading and is set at most once by the init coroutine, to either Missing or Ready.
     */
    private val _state = MutableStateFlow<SessionDetailLoadState>(SessionDetailLoadState.Loading)
    val loadState: StateFlow<SessionDetailLoadState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            val entity =
                withContext(Dispatchers.IO) {
                    repository.getSessionById(sessionId)
                }
            if (entity == null) {
                _state.value = SessionDetailLoadState.Missing
                return@launch
            }
            // A null decode result still yields Ready, with an empty question list and a null
            // total, rather than Missing.
            val extras = SessionExtrasCodec.decode(entity.extrasJson)
            val questions = extras?.questions.orEmpty()
            val total = extras?.totalQuestionsInTrack
            _state.value =
                SessionDetailLoadState.Ready(
                    SessionDetailUiState(
                        entity = entity,
                        questions = questions,
                        totalTrackQuestions = total,
                    ),
                )
        }
    }
}
