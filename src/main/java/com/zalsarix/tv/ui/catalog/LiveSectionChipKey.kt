/*
 * Turns a row position into a key by looking up items at that index and applying key to it.
 */
package com.zalsarix.tv.ui.catalog

// Maps a row index to the key of the category at that position.
public class LiveSectionChipKey(
  private val key: Function1<Any?, Any>,
  private val items: List<Any?>
) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = key.invoke(items[index])
}
