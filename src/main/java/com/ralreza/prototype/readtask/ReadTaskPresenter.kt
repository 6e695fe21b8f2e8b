/*
 * Loads reading items over the network and gives them to the attached view. loadItems sends the
 * request with GetItemsCallback, which posts a list or an exception to the handler under
 * MSG_READ_ITEMS. handleMessage then chooses by payload type. attach registers the presenter with
 * the handler and stores the view, so it must come before results can be shown.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel, val handler: YHandler)
    : ReadTaskContract.Presenter {

    private var view: ReadTaskContract.View? = null

    override fun attach(view: ReadTaskContract.View) {
        this.view = view
        handler.addListener(this)
    }

    override fun detach() {
        handler.removeAllListeners()
    }

    override fun loadItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive while no view has been attached are dropped.
        if (view == null) {
            return
        }

        // The message carries either the loaded item list or the failure
        if (msg.what == MSG_READ_ITEMS) {
            val obj = msg.obj
            if (obj is Exception) {
                view?.showItems(null, obj)
            } else if (obj is List<*>) {
                view?.showItems(obj as List<ReadTaskProto.ReadingItem>, null)
            }
        }
    }

    inner class GetItemsCallback : NetCallback {
        override fun onFailure(e: Exception) {
            handler.sendMessage(MSG_READ_ITEMS, e)
        }

        /**
         * A malformed payload makes parseFrom throw out of this method, so no message reaches the
         * handler.
         */
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. Any other code becomes an ApiException with code and
            // msg and takes the same failure path as a network error.
            if (code == 1) {
                val itemList = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                handler.sendMessage(MSG_READ_ITEMS, itemList.listList)
            } else {
                onFailure(ApiException(code, msg))
            }
        }
    }

    companion object {
        private const val MSG_READ_ITEMS = 1
    }
}
