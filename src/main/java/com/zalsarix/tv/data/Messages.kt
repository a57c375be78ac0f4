/*
 * Friendly texts for the API's error codes; an unknown code gets a general message.
 */
package com.zalsarix.tv.data

object Messages {
    fun forCode(code: String): FriendlyMessage = when (code) {
        "network_error" -> FriendlyMessage("Sem conexão", "Não foi possível falar com o servidor. Verifique a internet do aparelho e tente novamente.")
        "invalid_credentials" -> FriendlyMessage("E-mail ou senha incorretos", "Confira os dados e tente novamente.")
        "unauthenticated" -> FriendlyMessage("Sessão encerrada", "Entre novamente na sua conta.")
        "access_expired" -> FriendlyMessage("Seu acesso terminou", "Escolha um plano para continuar assistindo.")
        "email_not_verified" -> FriendlyMessage("Confirme seu e-mail", "Confirme o código enviado ao seu e-mail para continuar.")
        else -> FriendlyMessage("Algo deu errado", "Tente novamente em instantes.")
    }
}
