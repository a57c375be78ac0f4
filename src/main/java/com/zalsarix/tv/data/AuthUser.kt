/*
 * User identity with admin and email-verification flags and an optional trial-denial reason.
 */
package com.zalsarix.tv.data

data class AuthUser(
    val id: String,
    val name: String,
    val email: String,
    val isAdmin: Boolean,
    val emailVerified: Boolean,
    val mustVerifyEmail: Boolean,
    val trialDeniedReason: String?,
)
