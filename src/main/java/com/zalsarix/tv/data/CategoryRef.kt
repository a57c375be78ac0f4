/*
 * The category an item or series belongs to: its id and display name.
 */
package com.zalsarix.tv.data

data class CategoryRef(val id: String, val name: String)
