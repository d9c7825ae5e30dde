package com.pelletix.ai.data.model

/**
 * Final is the default reviewKind of FeedbackResult.
 */
enum class FeedbackReviewKind {
    /** Full feedback review. */
    Final,

    /** Quick draft review. */
    DraftQuick
}
