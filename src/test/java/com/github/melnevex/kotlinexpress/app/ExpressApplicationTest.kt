package com.github.melnevex.kotlinexpress.app

import com.github.melnevex.kotlinexpress.KotlinExpress
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

class ExpressApplicationTest {

    private val client = HttpClient.newHttpClient()

    /** Sends one request to 127.0.0.1 and returns "code body". */
    private fun HttpServer.call(method: String, path: String, body: String = ""): String {
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:${address.port}$path"))
            .method(method, HttpRequest.BodyPublishers.ofString(body)).build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        return "${response.statusCode()} ${response.body()}"
    }

    @Test
    fun `listen serves requests until the returned server is stopped`() {
        val app = KotlinExpress().newApplication()
        app.get("/hello", { _, resp, _ -> resp.code = 200; resp.send("hi") })
        var started = false
        val server = app.listen(0) { started = true }
        assertTrue(started)
        assertEquals("200 hi", server.call("GET", "/hello"))
        server.stop(0)
        assertThrows(java.io.IOException::class.java) { server.call("GET", "/hello") }
    }

    @Test
    fun `middleware runs once per route from the root down, then the handler once`() {
        val app = KotlinExpress().newApplication()
        val calls = mutableListOf<String>()
        app.use("/", { _, _, next -> calls.add("root"); next() })
        app.use("/api", { _, _, next -> calls.add("api"); next() })
        app.get("/api/users/:id", { _, resp, _ -> calls.add("handler"); resp.code = 200; resp.send("ok") })
        app.use("/stop", { _, resp, _ -> resp.code = 403; resp.send("stopped") })
        app.get("/stop", { _, resp, _ -> calls.add("stop handler"); resp.code = 200; resp.send("ok") })
        app.post("/echo", { _, resp, _ -> resp.code = 201; resp.send("") })
        val server = app.listen(0)
        try {
            assertEquals("200 ok", server.call("GET", "/api/users/42"))
            assertEquals(listOf("root", "api", "handler"), calls)
            assertEquals("403 stopped", server.call("GET", "/stop"))
            assertEquals("404 Not Found.", server.call("GET", "/echo"))
            assertEquals("404 Not Found.", server.call("GET", "/api/users"))
            assertEquals(listOf("root", "api", "handler", "root", "root", "root", "api"), calls)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun `a literal segment wins over a parameter segment whichever was registered first`() {
        val app = KotlinExpress().newApplication()
        app.get("/users/:id", { req, resp, _ -> resp.code = 200; resp.send("user ${req.params["id"]}") })
        app.get("/users/me", { _, resp, _ -> resp.code = 200; resp.send("me") })
        app.get("/books/new", { _, resp, _ -> resp.code = 200; resp.send("new") })
        app.get("/books/:id", { req, resp, _ -> resp.code = 200; resp.send("book ${req.params["id"]}") })
        val server = app.listen(0)
        try {
            assertEquals("200 me", server.call("GET", "/users/me"))
            assertEquals("200 user 42", server.call("GET", "/users/42"))
            assertEquals("200 new", server.call("GET", "/books/new"))
            assertEquals("200 book 7", server.call("GET", "/books/7"))
        } finally {
            server.stop(0)
        }
    }
}
