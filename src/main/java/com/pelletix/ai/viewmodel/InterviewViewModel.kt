package com.pelletix.ai.viewmodel

import com.pelletix.ai.data.model.FeedbackReviewKind
import com.pelletix.ai.utils.DummyAiEngine

/**
 * Shorthand for thinkingDelayMs with 24 and the DraftQuick review kind.
 */
private fun DummyAiEngine.thinkingDraftishDelayMs(): Long =
    thinkingDelayMs(24, FeedbackReviewKind.DraftQuick)
