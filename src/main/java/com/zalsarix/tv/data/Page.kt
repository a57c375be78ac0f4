/*
 * Generic page of items with categories and a nullable next offset.
 */
package com.zalsarix.tv.data

data class Page<T>(val categories: List<Category>, val items: List<T>, val nextOffset: Int?)
