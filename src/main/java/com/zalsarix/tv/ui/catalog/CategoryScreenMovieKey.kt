/*
 * Turns a grid position into a key by looking up items at that index and applying key to it.
 */
package com.zalsarix.tv.ui.catalog

// Maps a grid index to the key of the movie at that position.
public class CategoryScreenMovieKey(private val key: Function1<Any?, Any>,
    private val items: List<Any?>) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
