/*
 * Describes where playback starts within a playlist.
 */
package com.zalsarix.tv.ui.nav

import com.zalsarix.tv.data.Item

/**
 * Pedido de reprodução: a lista, o índice do item a tocar e a posição
 * inicial em segundos.
 */
data class PlayRequest(val playlist: List<Item>, val index: Int, val startAtSec: Long = 0) {
    /**
     * Indexing throws if index falls outside the playlist.
     */
    val item: Item get() = playlist[index]
}
