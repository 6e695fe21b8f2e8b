/*
 * NetModel.request returns this; after cancel, NetModel skips the callback if it has not yet
 * called it.
 */
package com.ralreza.prototype.network

interface Cancelable {
    fun cancel()
}
