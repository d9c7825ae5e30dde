/*
 * Creates one app-wide session store and a repository built on it, both lazily on first use, and
 * initializes the Mobile Ads SDK at launch, discarding any exception.
 */
package com.pelletix.ai

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.pelletix.ai.data.local.InterviewSessionStore
import com.pelletix.ai.repository.InterviewRepository

class PelletixApplication : Application() {

    val sessionStore: InterviewSessionStore by lazy {
        InterviewSessionStore(this)
    }

    val repository: InterviewRepository by lazy {
        // Reading repository first also creates sessionStore, so both always share one store
        // instance.
        InterviewRepository(sessionStore)
    }

    override fun onCreate() {
        super.onCreate()
        try {
            MobileAds.initialize(this) {}
        } catch (e: Exception) {
        }
    }
}
