/*
 * Sends the list screen's three requests through NetModel, at most one of each kind at a time, and
 * hands the results to the view on the main thread through YHandler. Each kind has a code that is
 * both its slot in cancelables and the Message.what of its reply. ResultCallback parses the data
 * on the network thread and posts either the parsed object or an exception. handleMessage frees
 * the slot and calls the matching view method. attach must come before any reply arrives, and
 * detach removes every listener and cancels the pending calls.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(private val netModel: NetModel,
                           private val handler: YHandler) : HongBaoListContact.Presenter {

    private var view: HongBaoListContact.View? = null
    // The request under way of each kind, by message code.
    private val cancelables = arrayOfNulls<Cancelable>(3)
    /**
     * Whether the next getList reply is added below the rows or replaces them.
     */
    private var append = false
    /**
     * Id of the last hong bao in the latest page; a non-refresh getList asks for hong bao after
     * it. For example, a page that ends with id 31 makes the next request carry lastId 31.
     */
    private var lastId = 0

    override fun getList(groupId: Int, refresh: Boolean): Int {
        val request = HongBaoProto.HongBaoListRequest.newBuilder().setGroupId(groupId)
                .setLastId(if (refresh) 0 else lastId).build()
        val sent = request(GetList, "hongBao/getList", request) { HongBaoProto.HongBaoListResponse.parseFrom(it).hongbaosList }
        // append changes only when a request was actually sent, so a refused call cannot change
        // how the reply still pending is shown.
        if (sent == 0) append = !refresh
        return sent
    }

    /**
     * The lastId parameter hides the field, so getLeast never moves the paging position.
     */
    override fun getLeast(groupId: Int, lastId: Int): Int {
        val request = HongBaoProto.HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(lastId).build()
        return request(GetLeast, "hongBao/getLeast", request) { HongBaoProto.HongBao.parseFrom(it) }
    }

    override fun qiang(hongbaoId: Int): Int {
        val request = HongBaoProto.QiangHongBaoRequest.newBuilder().setId(hongbaoId).build()
        return request(Qiang, "hongBao/qiang", request) { HongBaoProto.QiangHongBaoResponse.parseFrom(it) }
    }

    private fun request(what: Int, path: String, request: com.google.protobuf.MessageLite, parse: (ByteArray?) -> Any): Int {
        // One request per kind: returns -1 without sending while one is pending, and 0 once sent.
        if (cancelables[what] != null) {
            return -1
        }
        cancelables[what] = netModel.request(path, request.toByteArray(), ResultCallback(what, parse))
        return 0
    }

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.addListener(this)
    }

    override fun detach() {
        handler.removeAllListeners()
        // cancel only sets a flag that NetModel checks before it calls back.
        cancelables.forEach { it?.cancel() }
    }

    override fun handleMessage(msg: Message) {
        val view = view ?: return
        // Frees the slot so another request of this kind can be sent.
        cancelables[msg.what] = null
        val exception = msg.obj as? Exception
        when (msg.what) {
            GetList -> {
                val list = msg.obj as? List<HongBaoProto.HongBao>
                // Only a successful, non-empty page moves lastId; a failure or an empty list keeps
                // the old position.
                list?.lastOrNull()?.let { lastId = it.id }
                view.onGetList(append, list, exception)
            }
            GetLeast -> view.onGetLeastHongBao(msg.obj as? HongBaoProto.HongBao, exception)
            Qiang -> view.onQiangResult(msg.obj as? HongBaoProto.QiangHongBaoResponse, exception)
        }
    }

    // Code 1 is success; any other code becomes an ApiException.
    inner class ResultCallback(private val what: Int, private val parse: (ByteArray?) -> Any) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                try {
                    // Runs on the NetModel thread, so parsing happens off the main thread; a parse
                    // error is reported as a failure.
                    handler.sendMessage(what, parse(data))
                } catch (e: Exception) {
                    onFailure(e)
                }
            } else {
                // The server's code and msg are kept, so the view can toast msg.
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            // A null e reaches the view as a null result with a null exception.
            handler.sendMessage(what, e)
        }
    }

    companion object {
        /**
         * These values index the three slots of cancelables, so they must stay within 0 to 2.
         */
        private const val GetList = 0
        private const val GetLeast = 1
        private const val Qiang = 2
    }
}
