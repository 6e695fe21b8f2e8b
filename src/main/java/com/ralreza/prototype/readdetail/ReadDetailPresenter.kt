/*
 * Fetches and submits reading tasks for the reading detail view. getTask and submit send protobuf
 * requests through netModel. Their callbacks turn a code-1 reply into the parsed message and any
 * other code or error into an exception, then post it to handler under a what value. handleMessage
 * routes each message to the matching view method, so attach must run first to set the view and
 * register with handler.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.ReadTaskProto.GetTaskRequest
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskRequest
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse

class ReadDetailPresenter(
        val netModel: NetModel,
        val handler: YHandler)
    : ReadDetailContact.Presenter {

    companion object {
        private const val TAG = "ReadDetailPresenter"

        /**
         * Message what values posted through handler and routed in handleMessage.
         */
        private const val GetItem = 1
        private const val SubmitItem = 2
    }

    /**
     * Stays null until attach; while it is null, handleMessage drops every result.
     */
    var view: ReadDetailContact.View? = null

    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        // Registers this presenter with handler so that posted results can reach handleMessage.
        handler.addListener(this)
    }

    override fun detach() {
        handler.removeAllListeners()
    }

    override fun getTask(id: Int) {
        val params = GetTaskRequest.newBuilder()
                .setId(id)
                .build()
        netModel.request("reading/getTask", params.toByteArray(), GetItemCallback())
    }

    inner class GetItemCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only response code 1 counts as success; any other code is reported as an
            // ApiException through onFailure.
            if (code == 1) {
                // If parseFrom throws InvalidProtocolBufferException, the exception leaves
                // onSuccess, as declared above, rather than going through onFailure.
                val result = ReadingTask.parseFrom(data)
                // Results go through handler rather than straight to the view, so handleMessage
                // delivers them.
                handler.sendMessage(GetItem, result)
            } else {
                // Example: code 0 with msg becomes ApiException(0, msg), which is posted as
                // GetItem, and handleMessage then calls view.onItem(null, that exception).
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GetItem, e)
        }
    }

    override fun submit(id: Int) {
        val params = SubmitTaskRequest.newBuilder()
                .setId(id)
                .build()
        netModel.request("reading/submit", params.toByteArray(), SubmitItemCallback())
    }

    inner class SubmitItemCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Same rule as GetItemCallback: code 1 parses a SubmitTaskResponse, and any other code
            // becomes an ApiException.
            if (code == 1) {
                val result = SubmitTaskResponse.parseFrom(data)
                handler.sendMessage(SubmitItem, result)
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(SubmitItem, e)
        }
    }

    override fun handleMessage(msg: Message) {
        if (view == null) return
        // msg.what picks the view method, and obj is either an Exception or the parsed reply. Any
        // other obj type or what value is ignored.
        when (msg.what) {
            GetItem -> {
                if (msg.obj is Exception) {
                    view!!.onItem(null, msg.obj as Exception)
                } else if (msg.obj is ReadingTask) {
                    view!!.onItem(msg.obj as ReadingTask, null)
                }
            }
            SubmitItem -> {
                if (msg.obj is Exception) {
                    view!!.onTaskResponse(null, msg.obj as Exception)
                } else if (msg.obj is SubmitTaskResponse) {
                    view!!.onTaskResponse(msg.obj as SubmitTaskResponse, null)
                }
            }
            else -> {
            }
        }
    }
}
