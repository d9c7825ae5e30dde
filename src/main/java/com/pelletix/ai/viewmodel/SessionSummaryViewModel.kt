/*
 * Loads one saved session by id, once, when the view model is created, and publishes the outcome
 * on loadState. The state moves from Loading to either Missing or Ready. The database read runs on
 * Dispatchers.IO. Decoding the extras and deriving the score and label then happen back in
 * viewModelScope, where the entity columns and the decoded extras are merged into one
 * SessionSummaryScreenState.
 */
package com.pelletix.ai.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.data.model.SessionExtrasCodec
import com.pelletix.ai.data.model.percentAsScoreOutOf10
import com.pelletix.ai.data.model.performanceLabelKeyForPercent
import com.pelletix.ai.repository.InterviewRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads one saved session and its extras for the summary shown after an interview. */
class SessionSummaryViewModel(
    application: Application,
    private val sessionId: String,
) : AndroidViewModel(application) {
    /**
     * This cast throws if the running Application is not PelletixApplication.
     */
    private val repository: InterviewRepository =
        (application as PelletixApplication).repository

    /**
     * Only the init block writes this; the UI reads it through loadState.
     */
    private val _state = MutableStateFlow<SessionSummaryLoadState>(SessionSummaryLoadState.Loading)
    val loadState: StateFlow<SessionSummaryLoadState> = _state.asStateFlow()

    /**
     * The load runs in viewModelScope, so it is cancelled when the view model is cleared. There is
     * no retry: after this one load, the state stays where it ended.
     */
    init {
        viewModelScope.launch {
            val entity = withContext(Dispatchers.IO) { repository.getSessionById(sessionId) }
            if (entity == null) {
                _state.value = SessionSummaryLoadState.Missing
                return@launch
            }
            // Missing or unreadable extras leave the lists empty; the label then comes from the
            // stored average.
            val extras = SessionExtrasCodec.decode(entity.extrasJson)
            // toInt() truncates, so a stored 64.9 becomes 64. In the fallback below, that gives
            // perf_needs_improvement even though 64.9 is close to the 65 threshold for perf_good.
            val percent = entity.averageScorePercent.toInt()
            _state.value =
                SessionSummaryLoadState.Ready(
                    SessionSummaryScreenState(
                        roleTitle = entity.roleTitle,
                        scoreOutOf10 = percent.percentAsScoreOutOf10(),
                        performanceLabelKey = extras?.performanceLabelKey ?: performanceLabelKeyForPercent(percent),
                        strengths = extras?.sessionStrengths.orEmpty(),
                        weaknesses = extras?.sessionWeaknesses.orEmpty(),
                        suggestions = extras?.sessionSuggestions.orEmpty(),
                        categoryId = entity.categoryId,
                        mockInterview = entity.mockInterview,
                        dailyDrill = extras?.dailyDrill ?: false,
                    ),
                )
        }
    }
}
