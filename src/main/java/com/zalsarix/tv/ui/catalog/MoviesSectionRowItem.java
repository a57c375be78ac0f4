/*
 * Renders one entry of a lazy list of MovieRow values. invoke unboxes the arguments, picks
 * items[index] and emits a column holding a ContentRow of that row's items and, only in some
 * cases, a SeeAll button. The column node is built by hand through startReusableNode, the Updater
 * writes and endNode, so every group and marker it opens must close in reverse order. ContentRow
 * keys its cells with the remembered MovieItemId, and the see-all handler is remembered per row.
 */
package com.zalsarix.tv.ui.catalog;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.Dp;

import com.zalsarix.tv.data.MovieRow;
import com.zalsarix.tv.ui.nav.Navigator;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * One movie category in the movies list: a column with a titled row of the category's items
 * ("{title} ({count})") and, when the category holds more items than the row, a "See all" action.
 */
public final class MoviesSectionRowItem implements Function4 {
	private final List<MovieRow> items;
	private final Navigator nav;

	@Override
	public Object invoke(Object scope, Object index, Object composer, Object changed) {
		invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer,
				((Number) changed).intValue());
		return Unit.INSTANCE;
	}

	public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
		ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
		int dirty;
		// Caller bits for scope and index are kept when present. Otherwise composer.changed adds 4
		// or 32 for a changed value and 2 or 16 for an unchanged one.
		if ((changed & 6) == 0) {
			dirty = (composer.changed(scope) ? 4 : 2) | changed;
		} else {
			dirty = changed;
		}
		if ((changed & 0x30) == 0) {
			dirty |= composer.changed(index) ? 32 : 16;
		}
		// Example: with changed = 146 both caller bit fields are set and dirty stays 146. Since
		// 146 & 0x93 is 146, the test is false and the entry may be skipped through skipToGroupEnd
		// at the bottom.
		if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(802480018, dirty, -1,
						"androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
			}
			MovieRow row = items.get(index);
			composer.startReplaceGroup(-842490106);
			ComposerKt.sourceInformation(composer, "CN(row)*144@6996L332:Sections.kt#h62yl8");
			// Children are spaced 4 dp apart and aligned to the start edge; the column itself gets
			// no modifier.
			Arrangement.Vertical verticalArrangement = Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(4));
			ComposerKt.sourceInformationMarkerStart(composer, 1341605231,
					"CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo");
			Modifier modifier = Modifier.Companion_2;
			MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(verticalArrangement,
					Alignment.Companion_2.getStart(), composer, 6);
			ComposerKt.sourceInformationMarkerStart(composer, -1159599143,
					"CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh");
			int compositeKeyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
			CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
			Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier);
			Function0<ComposeUiNode> factory = ComposeUiNode.Companion_2.getConstructor();
			ComposerKt.sourceInformationMarkerStart(composer, -553112988,
					"CC(ReusableComposeNode)N(factory,update,content)410@16187L9:Composables.kt#9igjgp");
			if (!(composer.getApplier() instanceof Applier)) {
				ComposablesKt.invalidApplier();
			}
			composer.startReusableNode();
			// On first insertion a new ComposeUiNode comes from the factory; on recomposition the
			// node already at this position is reused.
			if (composer.getInserting()) {
				composer.createNode(factory);
			} else {
				composer.useNode();
			}
			Composer updater = Updater.constructor_impl(composer);
			Updater.set_impl_2(updater, measurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
			Updater.set_impl_2(updater, localMap, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
			Updater.set_impl_2(updater, compositeKeyHash, ComposeUiNode.Companion_2.getSetCompositeKeyHash());
			Updater.reconcile_impl(updater, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
			Updater.set_impl_2(updater, materialized, ComposeUiNode.Companion_2.getSetModifier());
			ComposerKt.sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo");
			ColumnScope columnScope = ColumnScopeInstance.INSTANCE;
			ComposerKt.sourceInformationMarkerStart(composer, 1636970481, "C145@7150L9,145@7075L103:Sections.kt#h62yl8");
			// With a cleaned title "Drama" and a count of 120, the header reads "Drama (120)". The
			// count can exceed the number of items actually shown.
			String title = CardsKt.cleanCategory(row.getTitle()) + " (" + row.getCount() + ")";
			List rowItems = row.getItems();
			ComposerKt.sourceInformationMarkerStart(composer, -1332665648, "CC(remember):Sections.kt#9igjgp");
			// No keys are checked: MovieItemId is a singleton, so it is stored once on first
			// composition and reused afterwards.
			Object rememberedKey = composer.rememberedValue();
			if (rememberedKey == Composer.Companion_2.getEmpty()) {
				rememberedKey = MovieItemId.INSTANCE;
				composer.updateRememberedValue(rememberedKey);
			}
			Function1 key = (Function1) rememberedKey;
			ComposerKt.sourceInformationMarkerEnd(composer);
			// Cells are keyed by item id through the remembered function, and the trailing lambda
			// is a shared singleton from ComposableSingletons$SectionsKt.
			CardsKt.ContentRow(title, rowItems, null, key,
					ComposableSingletons$SectionsKt.INSTANCE.getLambda$_1757690874$zalsarix_tv_app_release(), composer,
					27648, 4);
			// See all appears only when the count exceeds the items held. For example, a count of
			// 120 with 20 items shows it, while 20 and 20 omit it.
			if (row.getCount() > row.getItems().size()) {
				// Each branch opens a replace group with its own key, so switching between the two
				// layouts replaces that slot region. The single endReplaceGroup below closes
				// whichever group was opened.
				composer.startReplaceGroup(-1332662986);
				ComposerKt.sourceInformation(composer, "146@7238L72,146@7231L79");
				ComposerKt.sourceInformationMarkerStart(composer, -1332662769, "CC(remember):Sections.kt#9igjgp");
				// The handler is rebuilt on first composition, while the slot holds Empty, or when
				// nav or row is a different instance.
				boolean invalid = composer.changedInstance(nav) | composer.changedInstance(row);
				Object rememberedValue = composer.rememberedValue();
				if (invalid || rememberedValue == Composer.Companion_2.getEmpty()) {
					rememberedValue = new MovieRowSeeAllAction(nav, row);
					composer.updateRememberedValue(rememberedValue);
				}
				Function0 onSeeAll = (Function0) rememberedValue;
				ComposerKt.sourceInformationMarkerEnd(composer);
				SectionsKt.SeeAll(onSeeAll, composer, 0);
			} else {
				composer.startReplaceGroup(1637196315);
			}
			composer.endReplaceGroup();
			// Markers close in reverse order of opening. The Sections and Column content markers
			// close first, then endNode finishes the column node, then the ReusableComposeNode,
			// Layout and Column markers close.
			ComposerKt.sourceInformationMarkerEnd(composer);
			ComposerKt.sourceInformationMarkerEnd(composer);
			composer.endNode();
			ComposerKt.sourceInformationMarkerEnd(composer);
			ComposerKt.sourceInformationMarkerEnd(composer);
			ComposerKt.sourceInformationMarkerEnd(composer);
			composer.endReplaceGroup();
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventEnd();
			}
			return;
		}
		composer.skipToGroupEnd();
	}

	public MoviesSectionRowItem(List<MovieRow> items, Navigator nav) {
		this.items = items;
		this.nav = nav;
	}
}
