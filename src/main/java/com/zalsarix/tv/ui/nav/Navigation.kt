/*
 * Provides navigation dependencies to composables through static composition locals.
 */
package com.zalsarix.tv.ui.nav

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Composition locals de navegação: o Navigator (pilha) e uma ação de "problema
 * de sessão".
 */
val LocalNavigator = staticCompositionLocalOf<Navigator> {
    // Throws when read without a provider.
    error("Navigator não fornecido")
}

/**
 * Default is a no-op, so unprovided reports are ignored.
 */
val LocalSessionProblem = staticCompositionLocalOf<() -> Unit> { {} }

/**
 * Roteador de teclas do controle remoto.
 */
val LocalKeyRouter = staticCompositionLocalOf<KeyRouter> {
    error("KeyRouter não fornecido")
}
