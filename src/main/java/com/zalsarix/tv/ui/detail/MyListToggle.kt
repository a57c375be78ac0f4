/*
 * Suspending toggle for a title's list membership that reports its outcome through two shared
 * Compose states.
 */
package com.zalsarix.tv.ui.detail

import androidx.compose.runtime.MutableState
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.ZalsarixApi

/** Alterna la pertenencia del título a "Mi lista". Los errores de la API se
 *  ignoran y el estado ocupado se libera siempre. */
internal suspend fun toggleMyList(
    api: ZalsarixApi,
    refType: String,
    id: String,
    inListState: MutableState<Boolean>,
    busyState: MutableState<Boolean>,
) {
    try {
        api.setInMyList(refType, id, !inListState.value)
        // Flipped only after setInMyList returns, so an ApiException leaves the shown membership
        // unchanged.
        inListState.value = !inListState.value
    } catch (_: ApiException) {
    } finally {
        busyState.value = false
    }
}
