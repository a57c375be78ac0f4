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
