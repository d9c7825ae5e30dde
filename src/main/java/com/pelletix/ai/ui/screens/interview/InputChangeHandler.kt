/*
 * Returns a callback that passes each input string to the view model's onInputChange.
 */
package com.pelletix.ai.ui.screens.interview

import com.pelletix.ai.viewmodel.InterviewViewModel

internal fun inputChangeHandler(viewModel: InterviewViewModel): (String) -> Unit = {
    viewModel.onInputChange(it)
}
