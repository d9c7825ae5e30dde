package com.pelletix.ai.utils

import java.util.UUID

fun newSessionId(): String = UUID.randomUUID().toString()

/**
 * An empty list gives 0 instead of the NaN that dividing by zero would produce.
 */
fun averageScore(scores: List<Int>): Float =
    if (scores.isEmpty()) 0f else scores.sum().toFloat() / scores.size
