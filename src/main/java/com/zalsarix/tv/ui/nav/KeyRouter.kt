package com.zalsarix.tv.ui.nav

import android.view.KeyEvent

/**
 * Roteador de teclas do controle remoto. A tela ativa registra um único
 * interceptador, consultado antes da cadeia normal de teclas. Devolver `true`
 * do interceptador consome o evento.
 */
class KeyRouter {

    /**
     * Interceptador da tela atual; `null` remove o registro.
     */
    var interceptor: ((KeyEvent) -> Boolean)? = null

    /**
     * Despacha um `KeyEvent` para o interceptador registrado. Retorna `true`
     * se alguém consumiu o evento; sem interceptador registrado, retorna
     * `false`.
     */
    fun dispatch(event: KeyEvent): Boolean = interceptor?.invoke(event) ?: false
}
