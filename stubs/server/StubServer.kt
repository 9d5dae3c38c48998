// Stand-in for the app's backend, which can't be had here: on this machine it serves data.json,
// /api with the settings and More list, /posts?page=N with that page of posts.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object StubServer {
    private const val PAGE_SIZE = 3

    fun start(port: Int): HttpServer {
        val data = Gson().fromJson(File("stubs/server/data.json").readText(), JsonObject::class.java)
        val posts = data.remove("posts").asJsonArray
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            val page = Regex("page=(\\d+)").find(exchange.requestURI.query)?.groupValues?.get(1)?.toInt()
            val answer = if (page == null) data else JsonObject().apply {
                add("data", JsonArray().apply { posts.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach(::add) })
            }
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server
    }
}
