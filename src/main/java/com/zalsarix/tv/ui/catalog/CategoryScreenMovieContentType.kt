/*
 * Looks up the item at an index and returns whatever contentType yields for it, null included.
 */
package com.zalsarix.tv.ui.catalog

// Maps a grid index to the content type of the movie at that position.
public class CategoryScreenMovieContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
