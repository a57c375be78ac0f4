/*
 * Ignores its argument and always returns null, for any channel.
 */
package com.zalsarix.tv.ui.catalog

// Default content type: every channel gets null.
object LiveSectionGridDefaultContentType : Function1<Any?, Void?> {
  public override fun invoke(item: Any?): Void? = null
}
