/*
 * Renders one lazy-grid cell: the untyped invoke unboxes its arguments, and the typed overload
 * fetches items[index] and shows it as a ChannelCard. The card's click handler is a
 * LiveSectionPlayChannel built from nav, the channels list and the item, and it is remembered per cell.
 * When the dirty bits say nothing changed, the composer may skip the whole cell.
 */
package com.zalsarix.tv.ui.catalog;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.zalsarix.tv.data.Item;
import com.zalsarix.tv.ui.nav.Navigator;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

/** Grid cell of the live section: one channel card per item. */
public final class LiveSectionItem implements Function4 {
    private final List<Item> items;
    private final Navigator nav;
    /**
     * Not read here; it is only handed to each LiveSectionPlayChannel.
     */
    private final SnapshotStateList<Item> channels;

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyGridItemScope) scope, ((Number) index).intValue(), (Composer) composer,
                ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyGridItemScope it, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq");
        int dirty;
        // Caller bits for scope and index are kept when present. Otherwise composer.changed adds 4
        // or 32 for a changed value and 2 or 16 for an unchanged one.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(it) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Example: changed = 146 keeps dirty at 146, and 146 & 0x93 equals 146. The first argument
        // is then false, so the cell may be skipped through skipToGroupEnd.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1117249557, dirty, -1,
                        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)");
            }
            Item item = items.get(index);
            composer.startReplaceGroup(-383808276);
            ComposerKt.sourceInformation(composer, "CN(ch)*300@14609L42,300@14583L69:Sections.kt#h62yl8");
            ComposerKt.sourceInformationMarkerStart(composer, -843664100, "CC(remember):Sections.kt#9igjgp");
            boolean invalid = composer.changedInstance(nav) | composer.changedInstance(item);
            Object rememberedValue = composer.rememberedValue();
            // The handler is rebuilt on first composition, while the slot holds Empty, or when nav
            // or item is a different instance; otherwise the stored handler is reused.
            if (invalid || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new LiveSectionPlayChannel(nav, channels, item);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 onClick = (Function0) rememberedValue;
            ComposerKt.sourceInformationMarkerEnd(composer);
            CardsKt.ChannelCard(item, onClick, null, composer, Item.$stable, 4);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }

    public LiveSectionItem(List<Item> items, Navigator nav, SnapshotStateList<Item> channels) {
        this.items = items;
        this.nav = nav;
        this.channels = channels;
    }
}
