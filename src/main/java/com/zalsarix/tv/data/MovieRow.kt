/*
 * Holds one titled row of items with an id and a separate count field.
 */
package com.zalsarix.tv.data

data class MovieRow(val id: String, val title: String, val count: Int, val items: List<Item>)
