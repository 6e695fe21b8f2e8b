package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.ResponseProto.Response
import java.io.IOException
import java.net.URL

/**
 * Posts protobuf bytes to baseUrl + path on a background thread and hands the reply's
 * Response envelope to the callback on that thread.
 */
class NetModel(private val baseUrl: String) {

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val call = Call()
        Thread {
            val response: Response
            try {
                val connection = URL(baseUrl + path).openConnection()
                // Output makes the request a POST.
                connection.doOutput = true
                connection.getOutputStream().use { it.write(data ?: ByteArray(0)) }
                response = connection.getInputStream().use { Response.parseFrom(it) }
            } catch (e: IOException) {
                if (!call.canceled) callback.onFailure(e)
                return@Thread
            }
            if (!call.canceled) {
                callback.onSuccess(response.code, response.msg, response.data.toByteArray(), path)
            }
        }.start()
        return call
    }

    private class Call : Cancelable {
        @Volatile
        var canceled = false

        override fun cancel() {
            canceled = true
        }
    }
}
