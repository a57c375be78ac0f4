package com.zalsarix.tv

import org.json.JSONObject
import standin.ApiStandIn
import java.io.File

/** Test-only: the stand-in with every account paid for, so the catalog opens. */
class PaidStandIn(dataFile: File = File("stubs/api/data.json")) : ApiStandIn(dataFile) {
    override fun access(account: Account): JSONObject = super.access(account)
        .put("status", "subscribed").put("hasAccess", true).put("subscriptionPlanName", "Premium")
}
