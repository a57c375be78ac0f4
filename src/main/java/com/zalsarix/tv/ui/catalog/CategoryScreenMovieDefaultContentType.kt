/*
 * Ignores its argument and always returns null, for any item.
 */
package com.zalsarix.tv.ui.catalog

// Default content type: every movie item gets null.
object CategoryScreenMovieDefaultContentType : Function1<Any?, Void?> {
  public override fun invoke(item: Any?): Void? = null
}
