/*
 * When invoked, copies the channel list with toList and passes that copy, the navigator and the
 * chosen channel to playChannel.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.nav.Navigator

// Click handler of a channel tile: plays it with a snapshot of the channel list.
internal class LiveSectionPlayChannel(
    private val nav: Navigator,
    private val channels: SnapshotStateList<Item>,
    private val ch: Item,
) : Function0<Unit> {
    override fun invoke() {
        // The copy is taken at click time, so later edits to channels do not alter the list
        // already handed over.
        this.nav.playChannel(this.channels.toList(), this.ch)
    }
}
