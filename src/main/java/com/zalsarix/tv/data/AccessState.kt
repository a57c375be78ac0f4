/*
 * Snapshot of account access: status, access flag, server time, and optional trial and
 * subscription end times.
 */
package com.zalsarix.tv.data

data class AccessState(
    val status: String,
    val hasAccess: Boolean,
    val serverNow: Long,
    val trialEndsAt: Long?,
    val subscriptionPlanName: String?,
    val subscriptionEndsAt: Long?,
)
