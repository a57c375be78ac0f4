/*
 * Pairs a signed-in user with that user's current access state.
 */
package com.zalsarix.tv.data

data class AuthSession(
    val user: AuthUser,
    val access: AccessState,
)
