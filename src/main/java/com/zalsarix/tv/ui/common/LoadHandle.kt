/*
 * Pairs a load state with a callback that retries the load.
 */
package com.zalsarix.tv.ui.common

class LoadHandle<out T>(val state: Load<T>, val retry: () -> Unit)
