/*
 * Checks that the category grid pages through a larger catalog. `standIn` adds 70 movies in
 * category mc1 to a copy of the data file and serves that copy through PaidStandIn. The test then
 * scrolls the last scrollable list to a key in each page and opens the final card.
 */
package com.zalsarix.tv

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import org.json.JSONObject
import org.junit.Test
import java.io.File

class CategoryGridTest : AppTestBase() {
    /** The data file with 70 more action movies, three pages of 30. */
    override fun standIn(): PaidStandIn {
        val data = JSONObject(File("stubs/api/data.json").readText())
        for (n in 1..70) {
            data.getJSONArray("movies").put(JSONObject().put("id", "g$n").put("name", "Filme $n").put("category", "mc1"))
        }
        val file = File.createTempFile("catalog", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        return PaidStandIn(file)
    }

    /** Scrolls the category grid, the last list composed over the home, to the item's key. */
    private fun scrollGridTo(key: String) = compose.waitUntil(5_000) {
        val lists = compose.onAllNodes(hasScrollToKeyAction())
        // If no list is found, the index is -1. That exception, or a failure while scrolling to a
        // key that is not yet loaded, gives false, so `waitUntil` keeps retrying for up to 5
        // seconds.
        runCatching { lists[lists.fetchSemanticsNodes().size - 1].performScrollToKey(key) }.isSuccess
    }

    @Test fun gridLoadsTheNextPageNearItsEndAndOpensACard() {
        launch()
        login("ana@exemplo.com")
        click("Filmes")
        click("VER TODOS")
        scrollGridTo("g25")
        scrollGridTo("g55")
        scrollGridTo("g70")
        click("Filme 70", last = true)
        waitFor("ASSISTIR")
    }
}
