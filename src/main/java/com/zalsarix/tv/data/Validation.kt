/*
 * Checks the login form's fields; each function gives the error text, or null when the value is
 * acceptable.
 */
package com.zalsarix.tv.data

object Validation {
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    fun email(value: String): String? = when {
        value.isBlank() -> "Informe seu e-mail."
        !EMAIL.matches(value.trim()) -> "Digite um e-mail válido."
        else -> null
    }

    fun password(value: String): String? = if (value.isEmpty()) "Informe sua senha." else null
}
