/*
 * Per-index key lookup: it fetches items[index] and returns key(item), and a bad index throws.
 */
package com.zalsarix.tv.ui.catalog

internal class MoviesSectionKey<T>(
	private val key: (T) -> Any,
	private val items: List<T>
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
