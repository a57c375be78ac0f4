/*
 * Exception carrying a numeric status and a code; when no message is given, the code becomes the
 * message.
 */
package com.zalsarix.tv.data

class ApiException(
    val status: Int,
    val code: String,
    message: String? = null,
) : Exception(message ?: code)

/** Error codes that mean the session can no longer be used; screens that get one report a session problem. */
internal val SESSION_CODES = setOf("unauthenticated", "access_expired", "email_not_verified")
