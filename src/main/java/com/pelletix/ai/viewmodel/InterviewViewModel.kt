/*
 * Runs one interview practice chat as a single InterviewUiState flow. A DummyAiEngine holds the
 * question queue and serves as the local fallback, and a cloud-generated list may replace that
 * queue at start. Each answer is scored through RemoteLlmClient when it replies and by the engine
 * otherwise. The answer, skip and coaching actions return early while isLoading is set and set it
 * themselves while their coroutine runs, showing a temporary typing row. Scores and per-question
 * records build up in memory until the queue empties or the mock timer ends; the session is then
 * saved and its id is published for one-shot navigation. persistSessionIfNeeded covers earlier
 * exits, and restartInterview rebuilds all per-session state.
 */
package com.pelletix.ai.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelletix.ai.PelletixApplication
import com.pelletix.ai.ai.AiBackendConfig
import com.pelletix.ai.ai.AnswerRewriteStyle
import com.pelletix.ai.ai.RemoteLlmClient
import com.pelletix.ai.data.local.InterviewSessionEntity
import com.pelletix.ai.data.model.ChatMessage
import com.pelletix.ai.data.model.FeedbackResult
import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.data.model.InterviewCategory
import com.pelletix.ai.data.model.MessageRole
import com.pelletix.ai.data.model.PersistedQuestionResult
import com.pelletix.ai.data.model.ReplySource
import com.pelletix.ai.data.model.SessionExtras
import com.pelletix.ai.data.model.SessionExtrasCodec
import com.pelletix.ai.data.model.SessionSummary
import com.pelletix.ai.data.model.performanceLabelKeyForPercent
import com.pelletix.ai.data.model.structuredFeedbackText
import com.pelletix.ai.data.prefs.PracticeContextStore
import com.pelletix.ai.repository.InterviewRepository
import com.pelletix.ai.utils.DummyAiEngine
import com.pelletix.ai.utils.FillerAnalyzer
import com.pelletix.ai.utils.averageScore
import com.pelletix.ai.utils.newSessionId
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InterviewViewModel(
    private val application: PelletixApplication,
    private val category: InterviewCategory,
    mockInterview: Boolean,
    private val dailyDrill: Boolean = false,
) : ViewModel() {

    private val repository: InterviewRepository = application.repository

    /**
     * Rebuilt by createEngine on restart; owns the question queue, pacing delays and offline
     * scoring.
     */
    private var engine = createEngine()
    /**
     * Key under which the session is saved and the id published for summary navigation; a restart
     * renews it.
     */
    private var sessionId = newSessionId()
    /**
     * One entry per scored answer, follow-ups included; its size drives progressCurrent,
     * answeredCount and the summary.
     */
    private val scores = mutableListOf<Int>()
    /**
     * Kept parallel to scores: one record per scored answer, in the same order.
     */
    private val questionRecords = mutableListOf<PersistedQuestionResult>()
    private var sessionStartedAt = System.currentTimeMillis()

    /**
     * The running countdown; it is cancelled before a new one starts, on restart, and when the
     * queue runs out.
     */
    private var mockTimerJob: Job? = null
    /**
     * Stops persistSessionIfNeeded from writing a session that completion or an earlier call
     * already saved.
     */
    private var sessionSaved = false
    /** When set, the next submitted answer scores this prompt instead of [DummyAiEngine.currentQuestion]. */
    private var pendingFollowUpQuestion: String? = null

    /**
     * The speech language tag is read from practice settings once here and again on restart.
     */
    private val _ui = MutableStateFlow(
        InterviewUiState(
            roleTitle = category.displayTitle,
            mockInterview = mockInterview,
            sttLanguageTag = PracticeContextStore.read(application).speechRecognizerLanguageTag(),
            dailyDrill = dailyDrill,
        ),
    )
    val uiState: StateFlow<InterviewUiState> = _ui.asStateFlow()

    /**
     * The opening sequence runs as soon as the view model exists, so the welcome message and first
     * question need no call from the UI.
     */
    init {
        viewModelScope.launch {
            postOpeningSequence(enableMockTimer = mockInterview)
        }
    }

    /**
     * A daily drill starts from a random subset of DRILL_SIZE (3) questions; otherwise the engine
     * uses its full category pool.
     */
    private fun createEngine() =
        if (dailyDrill) {
            DummyAiEngine(
                category,
                initialQueue = DummyAiEngine.randomQuestionSubset(category, DRILL_SIZE),
            )
        } else {
            DummyAiEngine(category)
        }

    private fun practiceContext() = PracticeContextStore.read(application)

    /**
     * A pending follow-up takes priority over the queue, so coaching actions target the prompt the
     * user is really answering.
     */
    private fun currentPromptText(): String? = pendingFollowUpQuestion ?: engine.currentQuestion()

    /** Prefer model-authored prompts; fill to [targetCount] from the local pool if needed. */
    private fun mergeQuestionList(ai: List<String>, targetCount: Int): List<String> {
        // Model prompts are trimmed, blank ones are dropped and exact duplicates removed, while
        // local picks are added only when no case-insensitive match exists; e.g. [" Q1 ", "",
        // "Q1"] with target 3 becomes Q1 plus two differing local questions, or fewer if the local
        // subset runs short.
        val ordered = ai.map { it.trim() }.filter { it.isNotEmpty() }.distinct().toMutableList()
        val filler = DummyAiEngine.randomQuestionSubset(category, 40)
        for (q in filler) {
            if (ordered.size >= targetCount) break
            if (ordered.none { it.equals(q, ignoreCase = true) }) ordered.add(q)
        }
        // Also trims a model list longer than targetCount.
        return ordered.take(targetCount)
    }

    private suspend fun postOpeningSequence(enableMockTimer: Boolean) {
        _ui.update { it.copy(isLoading = true) }
        // The cloud request starts at once and runs alongside the welcome message and the typing
        // delays, which hides part of its latency; it yields null when no backend is configured.
        val cloudDeferred = viewModelScope.async {
            if (!AiBackendConfig.isConfigured) return@async null
            val ctx = PracticeContextStore.read(application)
            val weak = repository.weaknessHintsForCategory(category.id)
            // For a drill the cloud is asked for DRILL_SIZE prompts to match the local drill
            // queue; otherwise for the engine's full count.
            val n = if (dailyDrill) DRILL_SIZE else engine.totalQuestionCount
            RemoteLlmClient.generateInterviewQuestions(
                practice = ctx,
                roleTrack = category.displayTitle,
                count = n,
                weakHints = weak,
            )?.let { mergeQuestionList(it, n) }
        }
        try {
            appendMessage(
                ChatMessage(
                    id = newId(),
                    role = MessageRole.Assistant,
                    text = engine.sessionWelcome(category.displayTitle),
                ),
            )
            if (enableMockTimer) {
                startMockTimer(MOCK_DURATION_SEC)
            }
            // These pauses pace the chat: first a turn gap, then a typing row shown for half a
            // four-word thinking delay.
            delay(engine.betweenTurnDelayMs())
            insertTypingRow()
            delay(engine.thinkingDelayMs(wordCount = 4, reviewKind = FeedbackReviewKind.Final) / 2)
            // Only the await is wrapped, so a cloud failure falls back quietly to the local queue
            // instead of reaching the generic error path; cancellation is rethrown so the
            // coroutine still stops.
            val cloudList = try {
                cloudDeferred.await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Cloud question list failed, using local pool", e)
                null
            }
            // A null or empty cloud result keeps the local queue.
            if (!cloudList.isNullOrEmpty()) {
                engine.replaceQuestionQueue(cloudList)
            }
            removeTypingRow()
            engine.currentQuestion()?.let { q ->
                appendMessage(ChatMessage(id = newId(), role = MessageRole.Assistant, text = q))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "postOpeningSequence failed", e)
            try {
                removeTypingRow()
            } catch (_: Exception) {
            }
            appendMessage(
                ChatMessage(
                    id = newId(),
                    role = MessageRole.Assistant,
                    text = "Something went wrong starting the session. Tap Restart or go back and try again.",
                ),
            )
        } finally {
            // Runs on success, failure and cancellation alike, so the loading flag never stays set
            // and progress reflects whichever queue was kept.
            _ui.update { it.copy(isLoading = false) }
            syncProgressIntoState()
        }
    }

    /**
     * Called by the UI after it has shown the expiry notice, so the notice appears only once.
     */
    fun acknowledgeTimerExpiry() {
        _ui.update { it.copy(timerExpired = false) }
    }

    fun onInputChange(text: String) {
        _ui.update { it.copy(inputText = text) }
    }

    /**
     * Merges the scorer's delivery hint with the local filler and length note, one per line,
     * dropping an exact duplicate; e.g. "Slow down" plus note N gives "Slow down\nN", and null
     * stays null when both are absent.
     */
    private fun withDeliveryHint(base: FeedbackResult, userAnswer: String): FeedbackResult {
        val local = FillerAnalyzer.deliveryNote(userAnswer)
        val merged = listOfNotNull(base.deliveryHint, local).distinct().joinToString("\n").takeIf { it.isNotBlank() }
        return base.copy(deliveryHint = merged)
    }

    fun submitAnswer() {
        val text = _ui.value.inputText.trim()
        if (text.isBlank() || _ui.value.isLoading) return
        // With no prompt left the call returns before the input is cleared, so the typed text is
        // kept.
        val questionForEval = pendingFollowUpQuestion ?: engine.currentQuestion() ?: return
        val words = text.split(Regex("\\s+")).count { it.isNotEmpty() }
        // Captured before the coroutine clears pendingFollowUpQuestion, since the advance logic
        // below depends on it.
        val isFollowUpRound = pendingFollowUpQuestion != null

        // Set synchronously, so a second tap sees isLoading and returns at the guard above.
        _ui.update {
            it.copy(
                inputText = "",
                isLoading = true,
                sendingAnswer = true,
            )
        }
        appendMessage(
            ChatMessage(
                id = newId(),
                role = MessageRole.User,
                text = text,
            ),
        )
        insertTypingRow()

        viewModelScope.launch {
            try {
                delay(engine.thinkingDelayMs(words, FeedbackReviewKind.Final))
                removeTypingRow()
                val practice = practiceContext()
                val remoteFeedback = RemoteLlmClient.evaluateAnswer(
                    practice = practice,
                    roleTrack = category.displayTitle,
                    question = questionForEval,
                    answer = text,
                    reviewKind = FeedbackReviewKind.Final,
                )
                val rawFb = remoteFeedback
                    ?: engine.evaluateAnswer(questionForEval, text, FeedbackReviewKind.Final)
                val fb = withDeliveryHint(rawFb, text)
                val fbSource = if (remoteFeedback != null) ReplySource.LiveApi else ReplySource.OfflineMock
                // The score is recorded before any advance; follow-up answers count too, so scores
                // can outnumber queue questions.
                scores.add(fb.scorePercent)
                // The stored question preview is capped at 160 characters.
                val qKey = questionForEval.take(160)
                questionRecords.add(
                    PersistedQuestionResult(
                        questionPreview = qKey,
                        scorePercent = fb.scorePercent,
                        structuredFeedback = fb.structuredFeedbackText(),
                    ),
                )
                appendMessage(
                    ChatMessage(
                        id = newId(),
                        role = MessageRole.Assistant,
                        text = engine.feedbackLeadIn(FeedbackReviewKind.Final),
                        feedback = fb,
                        replySource = fbSource,
                    ),
                )

                pendingFollowUpQuestion = null
                // Each base question advances exactly once. A follow-up round advances here
                // because the base question stayed current while the follow-up was asked. A newly
                // asked follow-up defers the advance to its own round, and otherwise the advance
                // happens at the later check.
                var skipAdvance = false
                if (isFollowUpRound) {
                    engine.advanceAfterAnswered()
                    skipAdvance = true
                } else if (
                    AiBackendConfig.isConfigured &&
                    engine.currentQuestion() != null &&
                    Random.nextFloat() < FOLLOW_UP_CHANCE
                ) {
                    val fu = RemoteLlmClient.followUpQuestion(practice, category.displayTitle, questionForEval, text)
                    if (!fu.isNullOrBlank()) {
                        pendingFollowUpQuestion = fu.trim()
                        appendMessage(
                            ChatMessage(
                                id = newId(),
                                role = MessageRole.Assistant,
                                text = "Digging a little deeper:\n\n${fu.trim()}",
                                replySource = ReplySource.LiveApi,
                            ),
                        )
                        skipAdvance = true
                    }
                }
                if (!skipAdvance) engine.advanceAfterAnswered()
                delay(engine.betweenTurnDelayMs())
                // While a follow-up is pending, its message already acts as the next prompt, so no
                // queue question is shown.
                if (pendingFollowUpQuestion == null) {
                    engine.currentQuestion()?.let { q ->
                        appendMessage(
                            ChatMessage(
                                id = newId(),
                                role = MessageRole.Assistant,
                                text = engine.nextQuestionLeadIn() + "\n\n" + q,
                            ),
                        )
                    } ?: run {
                        // An empty queue ends the session: the timer stops so it cannot fire a
                        // second completion, and the session is saved and navigation published.
                        mockTimerJob?.cancel()
                        appendMessage(
                            ChatMessage(
                                id = newId(),
                                role = MessageRole.Assistant,
                                text = "That wraps this practice set — strong work staying with the prompts. " +
                                    "Your averages are saved under History whenever you leave the session.",
                            ),
                        )
                        completeSessionAndNavigate()
                    }
                }
            } finally {
                // Clears both flags even when a call throws or the coroutine is cancelled, so the
                // screen never stays locked.
                _ui.update { it.copy(isLoading = false, sendingAnswer = false) }
                syncProgressIntoState()
            }
        }
    }

    fun nextQuestion() {
        if (_ui.value.isLoading) return
        // A pending follow-up is dropped first, so skipping during a follow-up also moves past its
        // base question.
        pendingFollowUpQuestion = null
        val previous = engine.currentQuestion() ?: return
        // With no further question the skip does nothing, and the current prompt stays.
        if (!engine.hasMoreQuestions()) return

        viewModelScope.launch {
            _ui.update { it.copy(isLoading = true) }
            insertTypingRow()
            delay(engine.betweenTurnDelayMs())
            removeTypingRow()

            engine.skipCurrentQuestion()
            val nextQ = engine.currentQuestion()

            // The else branch also covers a skip that lands on the same text as before, presenting
            // it as a fresh phrasing.
            if (nextQ != null && nextQ != previous) {
                appendMessage(
                    ChatMessage(
                        id = newId(),
                        role = MessageRole.Assistant,
                        text = engine.nextQuestionLeadIn() + "\n\n" + nextQ,
                    ),
                )
            } else {
                appendMessage(
                    ChatMessage(
                        id = newId(),
                        role = MessageRole.Assistant,
                        text = "Here’s another phrasing to practice — same theme, fresh angle:\n\n$nextQ",
                    ),
                )
            }

            _ui.update { it.copy(isLoading = false) }
            syncProgressIntoState()
        }
    }

    /**
     * Reviews the draft without recording a score or clearing the input, so the user can revise
     * and still submit it.
     */
    fun getFeedbackOnDraft() {
        val draft = _ui.value.inputText.trim()
        if (_ui.value.isLoading || _ui.value.sessionComplete) return
        if (draft.isBlank()) return

        val words = draft.split(Regex("\\s+")).count { it.isNotEmpty() }

        viewModelScope.launch {
            _ui.update { it.copy(isLoading = true) }
            insertTypingRow()
            delay(engine.thinkingDelayMs(words, FeedbackReviewKind.DraftQuick))
            removeTypingRow()

            // Falls back to a generic label when no prompt exists, since a draft review is still
            // useful then.
            val q = currentPromptText() ?: "Practice prompt"
            val practice = practiceContext()
            val remoteDraft = RemoteLlmClient.evaluateAnswer(
                practice = practice,
                roleTrack = category.displayTitle,
                question = q,
                answer = draft,
                reviewKind = FeedbackReviewKind.DraftQuick,
            )
            val fbRaw = remoteDraft
                ?: engine.quickFeedbackOnDraft(draft)
            val fb = withDeliveryHint(fbRaw, draft)
            val draftSrc = if (remoteDraft != null) ReplySource.LiveApi else ReplySource.OfflineMock
            appendMessage(
                ChatMessage(
                    id = newId(),
                    role = MessageRole.Assistant,
                    text = engine.feedbackLeadIn(FeedbackReviewKind.DraftQuick),
                    feedback = fb,
                    replySource = draftSrc,
                ),
            )
            _ui.update { it.copy(isLoading = false) }
        }
    }

    /** Rewritten draft from the cloud model when it answers, otherwise from the local engine. */
    fun improveAnswer() {
        val draft = _ui.value.inputText.trim()
        if (_ui.value.isLoading || _ui.value.sessionComplete) return
        if (draft.isBlank()) return

        // Short drafts still get a minimum thinking pause; a two-word draft is timed as six words.
        val words = draft.split(Regex("\\s+")).count { it.isNotEmpty() }.coerceAtLeast(6)

        viewModelScope.launch {
            _ui.update { it.copy(isLoading = true) }
            insertTypingRow()
            delay(engine.thinkingDelayMs(words, FeedbackReviewKind.DraftQuick))
            removeTypingRow()

            val q = currentPromptText() ?: "this question"
            val practice = practiceContext()
            val remoteImproved = RemoteLlmClient.improveAnswerText(practice, category.displayTitle, q, draft)
            val improved = remoteImproved ?: engine.improveAnswer(q, draft)
            val improveSrc = if (remoteImproved != null) ReplySource.LiveApi else ReplySource.OfflineMock
            appendMessage(
                ChatMessage(
                    id = newId(),
                    role = MessageRole.Assistant,
                    text = "Here’s a tighter structure you can paste and personalize:\n\n$improved",
                    replySource = improveSrc,
                ),
            )
            _ui.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Needs both a draft and a live prompt; there is no engine fallback, so an offline reply is a
     * fixed tip.
     */
    fun coachingHint() {
        val draft = _ui.value.inputText.trim()
        if (_ui.value.isLoading || _ui.value.sessionComplete) return
        if (draft.isBlank()) return
        val q = currentPromptText() ?: return

        viewModelScope.launch {
            _ui.update { it.copy(isLoading = true) }
            insertTypingRow()
            delay(engine.thinkingDraftishDelayMs())
            removeTypingRow()

            val practice = practiceContext()
            val hint = RemoteLlmClient.coachingHint(practice, category.displayTitle, q, draft)
            val body = hint
                ?: "Try adding one concrete outcome with a metric or timeframe, then loop back to how you influenced it."
            val hintSrc = if (hint != null) ReplySource.LiveApi else ReplySource.OfflineMock
            appendMessage(
                ChatMessage(
                    id = newId(),
                    role = MessageRole.Assistant,
                    text = "Quick hint:\n\n$body",
                    replySource = hintSrc,
                ),
            )
            _ui.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Needs only a prompt, not a draft.
     */
    fun modelAnswerOutline() {
        if (_ui.value.isLoading || _ui.value.sessionComplete) return
        val q = currentPromptText() ?: return

        viewModelScope.launch {
            _ui.update { it.copy(isLoading = true) }
            insertTypingRow()
            delay(engine.thinkingDraftishDelayMs())
            removeTypingRow()

            val practice = practiceContext()
            val outline = RemoteLlmClient.modelAnswerSkeleton(practice, category.displayTitle, q)
            val body = outline
                ?: "Opening: role + focus.\nProof: one specific win with scope.\nReflection: what you’d adjust next time."
            val outlineSrc = if (outline != null) ReplySource.LiveApi else ReplySource.OfflineMock
            appendMessage(
                ChatMessage(
                    id = newId(),
                    role = MessageRole.Assistant,
                    text = "Example structure (personalize — don’t memorize):\n\n$body",
                    replySource = outlineSrc,
                ),
            )
            _ui.update { it.copy(isLoading = false) }
        }
    }

    fun rewriteAnswer(style: AnswerRewriteStyle) {
        val draft = _ui.value.inputText.trim()
        if (_ui.value.isLoading || _ui.value.sessionComplete) return
        if (draft.isBlank()) return
        val q = currentPromptText() ?: return

        viewModelScope.launch {
            _ui.update { it.copy(isLoading = true) }
            insertTypingRow()
            delay(engine.thinkingDraftishDelayMs())
            removeTypingRow()

            val practice = practiceContext()
            val label = when (style) {
                AnswerRewriteStyle.Professional -> "Professional tone"
                AnswerRewriteStyle.Concise -> "Concise version"
                AnswerRewriteStyle.Star -> "STAR-style rewrite"
            }
            val remote = RemoteLlmClient.rewriteAnswer(practice, category.displayTitle, q, draft, style)
            // The offline fallback is the same engine rewrite used by improveAnswer, whatever the
            // style, while the label still names the requested style.
            val body = remote ?: engine.improveAnswer(q, draft)
            val rwSrc = if (remote != null) ReplySource.LiveApi else ReplySource.OfflineMock
            appendMessage(
                ChatMessage(
                    id = newId(),
                    role = MessageRole.Assistant,
                    text = "$label:\n\n$body",
                    replySource = rwSrc,
                ),
            )
            _ui.update { it.copy(isLoading = false) }
        }
    }

    /** Clears one-shot navigation after the host has consumed [pendingNavigateToSessionSummary]. */
    fun consumeSessionSummaryNavigation() {
        _ui.update { it.copy(pendingNavigateToSessionSummary = null) }
    }

    /** Clears queue, scores, and keyboard draft; keeps any late typing indicator off. */
    fun restartInterview() {
        // Cancelled synchronously, so the old countdown cannot complete the old session during the
        // pause below.
        mockTimerJob?.cancel()
        viewModelScope.launch {
            // isLoading is set before the pause, which blocks the other actions until the new
            // opening sequence finishes and clears it.
            _ui.update {
                it.copy(
                    isLoading = true,
                    sendingAnswer = false,
                    inputText = "",
                    timerExpired = false,
                    sessionComplete = false,
                    pendingNavigateToSessionSummary = null,
                    progressCurrent = 0,
                    progressTotal = 0,
                    sttLanguageTag = PracticeContextStore.read(application)
                        .speechRecognizerLanguageTag(),
                    dailyDrill = dailyDrill,
                )
            }
            // The old transcript stays visible for this 280 ms pause and is cleared only in the
            // second update.
            delay(280)

            // Per-session fields are replaced only after the pause, and together, so the new id,
            // start time, scores and records all belong to the same run.
            pendingFollowUpQuestion = null
            engine = createEngine()
            sessionId = newSessionId()
            sessionStartedAt = System.currentTimeMillis()
            sessionSaved = false
            scores.clear()
            questionRecords.clear()

            _ui.update {
                it.copy(
                    roleTitle = category.displayTitle,
                    messages = emptyList(),
                    timerSecondsRemaining = if (it.mockInterview) MOCK_DURATION_SEC else null,
                )
            }

            // The mock flag is read from state, which the restart leaves unchanged.
            postOpeningSequence(enableMockTimer = _ui.value.mockInterview)
        }
    }

    fun persistSessionIfNeeded() {
        // Nothing is saved for a run with no scored answers. The flag is set before launching, so
        // repeated calls cannot queue a second save.
        if (sessionSaved || scores.isEmpty()) return
        sessionSaved = true
        viewModelScope.launch {
            val avg = averageScore(scores)
            val summary = buildSessionSummary()
            val extras = SessionExtras(
                averageScorePercent = avg,
                performanceLabelKey = performanceLabelKeyForPercent(summary.averageScorePercent),
                sessionStrengths = summary.strengths,
                sessionWeaknesses = summary.weaknesses,
                sessionSuggestions = summary.suggestions,
                questions = questionRecords.toList(),
                totalQuestionsInTrack = engine.totalQuestionCount,
                dailyDrill = dailyDrill,
            )
            repository.saveSession(
                InterviewSessionEntity(
                    id = sessionId,
                    categoryId = category.id,
                    roleTitle = category.displayTitle,
                    startedAtEpochMs = sessionStartedAt,
                    completedAtEpochMs = System.currentTimeMillis(),
                    averageScorePercent = avg,
                    answeredCount = scores.size,
                    mockInterview = _ui.value.mockInterview,
                    extrasJson = SessionExtrasCodec.encode(extras),
                ),
            )
        }
    }

    private fun completeSessionAndNavigate(fromTimerExpiry: Boolean = false) {
        viewModelScope.launch {
            // Unlike persistSessionIfNeeded, this saves even with no scores, storing an average of
            // 0.
            val avg = if (scores.isEmpty()) 0f else averageScore(scores)
            val summary = buildSessionSummary()
            val extras = SessionExtras(
                averageScorePercent = avg,
                performanceLabelKey = performanceLabelKeyForPercent(summary.averageScorePercent),
                sessionStrengths = summary.strengths,
                sessionWeaknesses = summary.weaknesses,
                sessionSuggestions = summary.suggestions,
                questions = questionRecords.toList(),
                totalQuestionsInTrack = engine.totalQuestionCount,
                dailyDrill = dailyDrill,
            )
            repository.saveSession(
                InterviewSessionEntity(
                    id = sessionId,
                    categoryId = category.id,
                    roleTitle = category.displayTitle,
                    startedAtEpochMs = sessionStartedAt,
                    completedAtEpochMs = System.currentTimeMillis(),
                    averageScorePercent = avg,
                    answeredCount = scores.size,
                    mockInterview = _ui.value.mockInterview,
                    extrasJson = SessionExtrasCodec.encode(extras),
                ),
            )
            // Set only after the save call returns; later persistSessionIfNeeded calls then skip
            // this session.
            sessionSaved = true
            // pendingNavigateToSessionSummary is a one-shot navigation signal, cleared by
            // consumeSessionSummaryNavigation.
            _ui.update {
                // An expiry already flagged stays flagged, and progress is zeroed because the
                // session is over.
                it.copy(
                    sessionComplete = true,
                    pendingNavigateToSessionSummary = sessionId,
                    timerExpired = fromTimerExpiry || it.timerExpired,
                    progressCurrent = 0,
                    progressTotal = 0,
                )
            }
        }
    }

    private fun startMockTimer(seconds: Int) {
        mockTimerJob?.cancel()
        // Ticks once per second; a 600-second start reaches zero after 600 ticks unless mock mode
        // is off, the session is complete, or the job is cancelled.
        mockTimerJob = viewModelScope.launch {
            _ui.update { it.copy(timerSecondsRemaining = seconds, timerExpired = false) }
            var left = seconds
            while (left > 0 && isActive) {
                delay(1000)
                // Checked before decrementing, so a completed session freezes the displayed time
                // rather than counting on.
                if (!_ui.value.mockInterview || _ui.value.sessionComplete) break
                left--
                _ui.update { it.copy(timerSecondsRemaining = left) }
            }
            // left == 0 separates a real expiry from an early break, so only a countdown that ran
            // out ends the session.
            if (isActive && _ui.value.mockInterview && left == 0 && !_ui.value.sessionComplete) {
                appendMessage(
                    ChatMessage(
                        id = newId(),
                        role = MessageRole.Assistant,
                        text = engine.mockTimeUpMessage(),
                    ),
                )
                completeSessionAndNavigate(fromTimerExpiry = true)
            }
        }
    }

    private fun buildSessionSummary(): SessionSummary {
        // The average is truncated to an integer and clamped to 0..100, with 0 when nothing was
        // scored.
        val avg = if (scores.isEmpty()) 0 else averageScore(scores).toInt().coerceIn(0, 100)
        val strengths = mutableListOf<String>()
        val weaknesses = mutableListOf<String>()
        val suggestions = mutableListOf<String>()

        // Example for avg 70 with two scores: strengths are the completion line and "kept going"
        // (55 to 71); weaknesses get the sharper-outcomes line (below 75); suggestions are
        // lead-with-outcome and trim-filler, with no metric line since 70 is not below 70.
        if (scores.isNotEmpty()) {
            strengths.add("You completed ${scores.size} scored response${if (scores.size == 1) "" else "s"} in this session.")
            if (avg >= 72) {
                strengths.add("Several answers showed clear structure and intent.")
            } else if (avg >= 55) {
                strengths.add("You kept going when questions got harder.")
            }
            // Ensures at least two strengths whenever an answer was scored.
            if (strengths.size < 2) {
                strengths.add("Finishing the full set builds real interview stamina.")
            }
            if (avg < 75) {
                weaknesses.add("Some answers could use sharper outcomes and ownership in the opening lines.")
            }
            if (avg < 60) {
                weaknesses.add("Add more concrete proof (metrics, scope, timeframe) per story.")
            }
            if (weaknesses.isEmpty()) {
                weaknesses.add("Keep pushing specificity — even strong answers benefit from one more verifiable detail.")
            }
        } else {
            strengths.add("You stayed in the session through the practice flow.")
            weaknesses.add("No scored answers in this run — try again with fuller responses.")
            suggestions.add("Aim for 3–5 sentences minimum so feedback can be specific.")
        }

        suggestions.add("Lead with the outcome, then briefly explain how you got there.")
        if (avg < 70) {
            suggestions.add("Add one concrete metric, scope, or timeframe per example.")
        }
        suggestions.add("Trim filler words and rehearse a tight 45-second version out loud.")

        return SessionSummary(
            averageScorePercent = avg,
            strengths = strengths.take(4),
            weaknesses = weaknesses.take(4),
            suggestions = suggestions.take(4),
        )
    }

    /**
     * While a prompt exists, progressCurrent is the number scored plus one, clamped to the total;
     * e.g. with a total of 3, two scores give 3, and a third score from a follow-up still gives 3.
     * Skips don't add scores, so they don't move it.
     */
    private fun syncProgressIntoState() {
        val s = _ui.value
        val total = engine.totalQuestionCount
        // A finished session or an empty queue shows no progress at all.
        if (s.sessionComplete || total <= 0) {
            _ui.update {
                it.copy(progressCurrent = 0, progressTotal = 0)
            }
            return
        }
        val hasPrompt = engine.currentQuestion() != null || pendingFollowUpQuestion != null
        val progress = if (hasPrompt) {
            (scores.size + 1).coerceIn(1, total)
        } else {
            0
        }
        _ui.update {
            it.copy(progressCurrent = progress, progressTotal = total)
        }
    }

    /**
     * Every appended message resyncs progress, so the counter follows each step of the chat.
     */
    private fun appendMessage(message: ChatMessage) {
        _ui.update { it.copy(messages = it.messages + message) }
        syncProgressIntoState()
    }

    /**
     * Every placeholder shares TYPING_ID, so one removeTypingRow clears all of them, even if two
     * were inserted.
     */
    private fun insertTypingRow() {
        appendMessage(
            ChatMessage(id = TYPING_ID, role = MessageRole.Assistant, text = "", isTypingPlaceholder = true),
        )
    }

    private fun removeTypingRow() {
        _ui.update { state ->
            state.copy(messages = state.messages.filterNot { it.id == TYPING_ID })
        }
    }

    companion object {
        private const val TYPING_ID = "typing"
        private const val TAG = "InterviewVM"
        /**
         * Mock sessions run for ten minutes.
         */
        private const val MOCK_DURATION_SEC = 600
        /**
         * Number of questions in a daily drill, for both the local subset and the cloud request.
         */
        private const val DRILL_SIZE = 3
        /** Chance to ask a model-generated follow-up after a scored answer when cloud is enabled. */
        private const val FOLLOW_UP_CHANCE = 0.42f

        /**
         * Combines the nanosecond clock with a random suffix, so two messages created in quick
         * succession are unlikely to share an id.
         */
        private fun newId() = "m_${System.nanoTime()}_${Random.nextInt(0, 9999)}"
    }
}

/**
 * Hint, outline and rewrite use a fixed 24-word draft pause, whatever the draft's length.
 */
private fun DummyAiEngine.thinkingDraftishDelayMs(): Long =
    thinkingDelayMs(24, FeedbackReviewKind.DraftQuick)
