/*
 * Loads hong bao groups and queries a group's right through NetModel, then hands results to the
 * attached view through YHandler. Network callbacks never touch the view. They post a message
 * whose what names the request and whose obj holds either the result or an exception. Each
 * request's Cancelable also serves as an in-flight flag: it is set on send and cleared in
 * handleMessage. attach must run first for results to reach the view.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel,
                            private val handler: YHandler) : HongBaoGroupContact.Presenter {

    private var view: HongBaoGroupContact.View? = null
    /**
     * Non-null while a request is pending, which blocks a second request of the same kind.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun getGroupList() {
        // A call made while a list request is pending is dropped, not queued.
        if (getGroupCancelable != null) {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) {
            return
        }
        val request = HongBaoProto.QiangWenHaoRequest.newBuilder().setId(group.id).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(),
                QueryRightCallback(group))
    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.addListener(this)
    }

    /**
     * Stops handler callbacks to handleMessage, then cancels both pending requests.
     */
    override fun detach() {
        handler.removeAllListeners()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
    }

    override fun handleMessage(msg: Message) {
        // With no view, the message is ignored and neither cancelable is cleared.
        val view = view ?: return
        when (msg.what) {
            GetGroupList -> {
                if (msg.obj is Exception) {
                    view.onGroupList(null, msg.obj as Exception)
                } else if (msg.obj is List<*>) {
                    view.onGroupList(msg.obj as List<HongBaoProto.HongBaoGroup>, null)
                }
                // Cleared whatever obj held. If obj was null, the view gets no call, but a new
                // request may still start.
                getGroupCancelable = null
            }
            QueryRight -> {
                if (msg.obj is Exception) {
                    view.onQueryRight(null, msg.obj as Exception)
                } else if (msg.obj is HongBaoProto.HongBaoGroup) {
                    view.onQueryRight(msg.obj as HongBaoProto.HongBaoGroup, null)
                }
                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 1 is success here; any other code becomes an ApiException.
            if (code == 1) {
                try {
                    val groups = mutableListOf<HongBaoProto.HongBaoGroup>()
                    val response = HongBaoProto.HongBaoGroup.GroupListResponse.parseFrom(data)
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    // Turn the absolute expiry timestamp into seconds remaining from now
                    for (group in response.groupsList) {
                        // For example, an expireTime of 1000 with now at 940 stores 60, and a time
                        // already past stores a negative value.
                        groups.add(group.toBuilder().setExpireTime(group.expireTime - now).build())
                    }
                    handler.sendMessage(GetGroupList, groups)
                } catch (e: Exception) {
                    // Parse errors take the same failure path as network errors.
                    onFailure(e)
                }

            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(GetGroupList, e)
        }
    }

    /**
     * Keeps the queried group so the reply can be returned together with it.
     */
    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // Code 0 carries a QueryRightResponse, which is set as the group's right. Code 1
                // returns the group unchanged without parsing a body.
                0 -> {
                    val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                    handler.sendMessage(QueryRight, group.toBuilder().setRight(response).build())
                }
                1 -> handler.sendMessage(QueryRight, group)
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(QueryRight, e)
        }
    }

    companion object {

        /**
         * Message what values that keep the two kinds of result apart on the handler.
         */
        private const val GetGroupList = 1

        private const val QueryRight = 2
    }
}
