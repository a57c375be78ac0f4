/*
 * Looks up the category at an index and returns whatever contentType yields for it, null included.
 */
package com.zalsarix.tv.ui.catalog

// Maps a row index to the content type of the category at that position.
public class LiveSectionChipContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
