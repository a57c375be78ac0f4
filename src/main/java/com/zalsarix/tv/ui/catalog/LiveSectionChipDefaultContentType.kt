/*
 * Ignores its argument and always returns null, for any item.
 */
package com.zalsarix.tv.ui.catalog

// Default content type: every category chip gets null.
object LiveSectionChipDefaultContentType : Function1<Any?, Void?> {
  public override fun invoke(item: Any?): Void? = null
}
