package com.pelletix.ai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.pelletix.ai.ui.navigation.PelletixRoot
import com.pelletix.ai.ui.theme.PelletixAITheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PelletixRoot needs the PelletixApplication instance; under any other application class
        // the activity finishes without content.
        val app = application as? PelletixApplication
        if (app == null) {
            finish()
            return
        }
        setContent {
            PelletixAITheme {
                PelletixRoot(app = app)
            }
        }
    }
}
