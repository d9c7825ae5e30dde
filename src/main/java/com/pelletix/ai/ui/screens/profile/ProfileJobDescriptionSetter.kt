/*
 * Returns vm's setJobDescription as a callback, remembered per vm so recompositions reuse one
 * function reference.
 */
package com.pelletix.ai.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelletix.ai.viewmodel.ProfileViewModel

@Composable
internal fun ProfileJobDescriptionSetter(vm: ProfileViewModel): (String) -> Unit =
    remember(vm) { vm::setJobDescription }
