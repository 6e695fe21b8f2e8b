package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

/** Handler on the main looper; each message it receives goes to every listener. */
class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private val listeners = mutableListOf<Callback>()

    fun addListener(callback: Callback) {
        listeners.add(callback)
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    /** May be called from any thread; the listeners get the message on the main thread. */
    fun sendMessage(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }

    override fun handleMessage(msg: Message) {
        for (listener in listeners.toList()) {
            listener.handleMessage(msg)
        }
    }
}
