/*
 * Ignores its argument and always returns null, for any item.
 */
package com.zalsarix.tv.ui.catalog

// Default content type: every series item gets null.
object CategoryScreenSeriesDefaultContentType : Function1<Any?, Void?> {
  public override fun invoke(item: Any?): Void? = null
}
