/*
 * Numbered season holding its episodes as a list of items.
 */
package com.zalsarix.tv.data

data class Season(val number: Int, val episodes: List<Item>)
