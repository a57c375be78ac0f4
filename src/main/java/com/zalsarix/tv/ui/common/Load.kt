/*
 * Three load states: loading, ready with data, or failed with a message.
 */
package com.zalsarix.tv.ui.common

import com.zalsarix.tv.data.FriendlyMessage

sealed interface Load<out T> {
    data object Loading : Load<Nothing>
    data class Ready<T>(val data: T) : Load<T>
    data class Failed(val message: FriendlyMessage) : Load<Nothing>
}
