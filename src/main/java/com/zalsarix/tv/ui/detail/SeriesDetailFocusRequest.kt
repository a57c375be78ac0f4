/*
 * Suspending wrapper that asks the given FocusRequester to move focus to its target.
 */
package com.zalsarix.tv.ui.detail

import androidx.compose.ui.focus.FocusRequester

private suspend fun requestSeriesDetailFocus(focus: FocusRequester) {
    focus.requestFocus()
}
