/*
 * Stub server: a small stand-in for the app's server, which can't be had here. It serves
 * src/main/proto's protocol at base_url, computing each reply from the request and its data in
 * memory.
 */
package com.ralreza.stub

import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.data.proto.ResponseProto.Response
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

object StubServer {
    const val BASE_URL = "http://127.0.0.1:18080/"

    /** Requests served, by path. */
    val hits = ConcurrentHashMap<String, Int>()

    private class Fail(val code: Int, msg: String) : Exception(msg)

    private var server: HttpServer? = null
    private val now get() = (System.currentTimeMillis() / 1000).toInt()
    private val groups = listOf("Morning" to 3600, "Evening" to 7200, "Yesterday" to -600).mapIndexed { i, (name, left) ->
        HongBaoGroup.newBuilder().setId(i + 1).setName(name).setExpireTime(now + left).build()
    }
    private val packets = groups.associate { it.id to mutableListOf<HongBao.Builder>() }
    private val grabbed = mutableSetOf<Int>()
    private var lastRelease = System.currentTimeMillis()
    private val items = (1..3).map {
        ReadingItem.newBuilder().setItemId(it).setTitle("Article $it").setBasicUrl("data:text/html,Article $it").build()
    }
    private val tasks = items.map { ReadingTask.newBuilder().setId(it.itemId).setCoin(10 * it.itemId) }

    init {
        repeat(20) { release() }
    }

    /** How often each group gets one more packet; setting it restarts the wait. */
    var releaseMillis = 30_000L
        @Synchronized set(value) {
            field = value
            lastRelease = System.currentTimeMillis()
        }

    private fun release() = packets.values.forEach { list ->
        val id = packets.values.sumOf { it.size } + 1
        val count = 2 + id % 3
        // Every fourth packet was already emptied by other users.
        val left = if (id % 4 == 0) 0 else count
        list.add(HongBao.newBuilder().setId(id).setAmount((id % 5 + 1) * 100).setCount(count).setLeft(left))
    }

    /** Starts the server unless it already runs in this JVM. */
    @Synchronized
    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 18080), 0).apply {
            createContext("/") { exchange -> synchronized(this@StubServer) { serve(exchange) } }
            start()
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Stub server at $BASE_URL")
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        hits.merge(path, 1, Int::plus)
        val body = exchange.requestBody.readBytes()
        val reply = try {
            answer(path, body)
        } catch (f: Fail) {
            Response.newBuilder().setCode(f.code).setMsg(f.message)
        }.build().toByteArray()
        exchange.sendResponseHeaders(200, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    private fun ok(data: MessageLite? = null): Response.Builder =
            Response.newBuilder().setCode(1).setData(data?.toByteString() ?: ByteString.EMPTY)

    private fun group(id: Int) = groups.find { it.id == id } ?: throw Fail(2, "No such group")

    private fun packets(request: HongBaoListRequest) = packets.getValue(group(request.groupId).id)

    private fun task(id: Int) = tasks.find { it.id == id } ?: throw Fail(2, "No such task")

    private fun answer(path: String, body: ByteArray): Response.Builder {
        while (System.currentTimeMillis() - lastRelease >= releaseMillis) {
            release()
            lastRelease += releaseMillis
        }
        return when (path) {
            "hongBao/getGroupList" -> ok(HongBaoGroup.GroupListResponse.newBuilder().addAllGroups(groups).build())
            "hongBao/qiangWenHao" -> {
                val group = group(QiangWenHaoRequest.parseFrom(body).id)
                if (group.expireTime > now) ok() else Response.newBuilder().setData(QueryRightResponse.newBuilder()
                        .setTips("${group.name} has expired").build().toByteString())
            }
            "hongBao/getList" -> {
                val request = HongBaoListRequest.parseFrom(body)
                val page = packets(request).asReversed().filter { request.lastId == 0 || it.id < request.lastId }.take(10)
                ok(HongBaoListResponse.newBuilder().addAllHongbaos(page.map { it.build() }).build())
            }
            "hongBao/getLeast" -> {
                val request = HongBaoListRequest.parseFrom(body)
                ok(packets(request).lastOrNull { it.id > request.lastId }?.build() ?: throw Fail(3, "No newer red packet"))
            }
            "hongBao/qiang" -> {
                val id = QiangHongBaoRequest.parseFrom(body).id
                val packet = packets.values.flatten().find { it.id == id } ?: throw Fail(2, "No such red packet")
                if (id in grabbed) throw Fail(4, "Already grabbed")
                if (packet.left == 0) throw Fail(5, "None left")
                grabbed.add(id)
                packet.left--
                ok(QiangHongBaoResponse.newBuilder().setAmount(packet.amount / packet.count).build())
            }
            "reading/getItems" -> ok(ReadingItem.ReadingItemList.newBuilder().addAllList(items).build())
            "reading/getTask" -> ok(task(GetTaskRequest.parseFrom(body).id).build())
            "reading/submit" -> {
                val task = task(SubmitTaskRequest.parseFrom(body).id)
                if (task.done) throw Fail(4, "Task already done")
                task.done = true
                ok(SubmitTaskResponse.newBuilder().setCoin(task.coin).build())
            }
            else -> throw Fail(404, "No such path: $path")
        }
    }
}
