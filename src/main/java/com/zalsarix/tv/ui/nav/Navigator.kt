/*
 * Keeps a snapshot-observable route stack so composables reading it recompose when screens are
 * pushed, popped or replaced.
 */
package com.zalsarix.tv.ui.nav

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Navegação por pilha de rotas; o topo da pilha é a tela exibida.
 */
class Navigator {
    val stack: SnapshotStateList<Route> = mutableStateListOf()

    val top: Route?
        get() = stack.lastOrNull()

    fun push(route: Route) { stack.add(route) }
    /**
     * Returns false on an empty stack instead of throwing.
     */
    fun pop(): Boolean {
        if (stack.isEmpty()) return false
        stack.removeAt(stack.lastIndex)
        return true
    }
    fun replaceTop(route: Route) {
        // On an empty stack, acts as push.
        if (stack.isEmpty()) stack.add(route) else stack[stack.lastIndex] = route
    }
    fun clear() { stack.clear() }
}
