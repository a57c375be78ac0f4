/*
 * A listed category with the number of entries it holds.
 */
package com.zalsarix.tv.data

data class Category(val id: String, val name: String, val count: Int)
