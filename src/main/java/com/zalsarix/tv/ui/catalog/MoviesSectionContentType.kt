/*
 * Per-index content-type lookup: it fetches items[index] and applies contentType, which may yield
 * null.
 */
package com.zalsarix.tv.ui.catalog

	internal class MoviesSectionContentType<T>(
		private val contentType: (T) -> Any?,
		private val items: List<T>
	) : (Int) -> Any? {
		override fun invoke(index: Int): Any? = contentType(items[index])
	}
