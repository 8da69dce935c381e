/*
 * Exercises an Application end to end over real HTTP: each test registers handlers, starts the
 * server on port 0 so a free port is chosen, sends requests with the JDK HttpClient and compares
 * status and body. The send, call and serving helpers are extensions so request code reads inline
 * inside a serving block. State checked by the assertions lives in local lists and flags captured
 * by the handler lambdas and is read after each response has returned.
 */
package com.github.melnevex.kotlinexpress.app

import com.github.melnevex.kotlinexpress.KotlinExpress
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

class ExpressApplicationTest {

    /**
     * HttpClient.send blocks until the whole body is read, so by the time a call returns, the
     * handlers of that request have finished and the captured lists are up to date.
     */
    private val client = HttpClient.newHttpClient()

    /**
     * The URL is built from the bound port, which is needed because listen(0) leaves the choice of
     * port to the system.
     */
    private fun HttpServer.send(method: String, path: String, body: String = ""): HttpResponse<String> {
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:${address.port}$path"))
            .method(method, HttpRequest.BodyPublishers.ofString(body)).build()
        return client.send(request, HttpResponse.BodyHandlers.ofString())
    }

    /** Listens on port 0, sends the requests, then stops the server. */
    private fun Application.serving(requests: HttpServer.() -> Unit) {
        val server = listen(0)
        try {
            server.requests()
        } finally {
            // stop(0) gives in-progress exchanges no grace period; it sits in finally so a failed
            // assertion still shuts the server down.
            server.stop(0)
        }
    }

    /** Sends one request to 127.0.0.1 and returns "code body". */
    private fun HttpServer.call(method: String, path: String) = send(method, path).let { "${it.statusCode()} ${it.body()}" }

    @Test
    fun `listen serves requests until the returned server is stopped`() {
        val app = KotlinExpress().newApplication()
        app.get("/hello", { _, resp, _ -> resp.code = 200; resp.send("hi") })
        var started = false
        // The callback has already run when listen returns, as the assertion on started right
        // after it shows.
        val server = app.listen(0) { started = true }
        assertTrue(started)
        assertEquals("200 hi", server.call("GET", "/hello"))
        server.stop(0)
        // Once stopped, the server accepts no more connections, so the client fails with an
        // IOException instead of getting a response.
        assertThrows(java.io.IOException::class.java) { server.call("GET", "/hello") }
    }

    @Test
    fun `middleware runs once per route from the root down, then the handler once`() {
        val app = KotlinExpress().newApplication()
        val calls = mutableListOf<String>()
        app.use("/", { _, _, next -> calls.add("root"); next() })
        app.use("/api", { _, _, next -> calls.add("api"); next() })
        app.get("/api/users/:id", { _, resp, _ -> calls.add("handler"); resp.code = 200; resp.send("ok") })
        // This middleware answers and never calls next, so the chain ends here and the GET handler
        // on "/stop" never runs.
        app.use("/stop", { _, resp, _ -> resp.code = 403; resp.send("stopped") })
        app.get("/stop", { _, resp, _ -> calls.add("stop handler"); resp.code = 200; resp.send("ok") })
        app.post("/echo", { _, resp, _ -> resp.code = 201; resp.send("") })
        app.serving {
            assertEquals("200 ok", call("GET", "/api/users/42"))
            assertEquals(listOf("root", "api", "handler"), calls)
            assertEquals("403 stopped", call("GET", "/stop"))
            // "/echo" has only a POST handler, so a GET falls through to 404 rather than 400.
            assertEquals("404 Not Found.", call("GET", "/echo"))
            assertEquals("404 Not Found.", call("GET", "/api/users"))
            // Traced per request: "/api/users/42" adds root, api, handler; "/stop" adds only root
            // before the 403; "/echo" adds root then 404; "/api/users" adds root and api, then 404
            // because no handler sits on that exact path.
            assertEquals(listOf("root", "api", "handler", "root", "root", "root", "api"), calls)
        }
    }

    @Test
    fun `a literal segment wins over a parameter segment whichever was registered first`() {
        val app = KotlinExpress().newApplication()
        app.get("/users/:id", { req, resp, _ -> resp.code = 200; resp.send("user ${req.params["id"]}") })
        // Registered after the parameter route, yet it still takes "/users/me"; the books pair
        // below repeats this in the opposite order.
        app.get("/users/me", { _, resp, _ -> resp.code = 200; resp.send("me") })
        app.get("/books/new", { _, resp, _ -> resp.code = 200; resp.send("new") })
        app.get("/books/:id", { req, resp, _ -> resp.code = 200; resp.send("book ${req.params["id"]}") })
        app.serving {
            assertEquals("200 me", call("GET", "/users/me"))
            assertEquals("200 user 42", call("GET", "/users/42"))
            assertEquals("200 new", call("GET", "/books/new"))
            assertEquals("200 book 7", call("GET", "/books/7"))
        }
    }

    @Test
    fun `method handlers answer only their own method, reading the request and writing the response`() {
        val app = KotlinExpress().newApplication()
        app.get("/item", { _, resp, _ -> resp.code = 200; resp.send("got") })
        app.delete("/item", { _, resp, _ -> resp.code = 200; resp.send("deleted") })
        app.post("/item", { req, resp, _ ->
            resp.code = 201
            resp.getHeaders().add("Content-Type", "text/plain")
            // The query is printed as the parsed map, so "a=1,2" shows as {a=[1, 2]};
            // Content-Length is 5 because the body is "hello".
            resp.write("${req.method} ${req.path} ${req.query} ${req.headers.getFirst("Content-Length")} ")
            // write only appends; send adds its text after what was written and finishes the
            // response, giving "POST /item {a=[1, 2]} 5 hello".
            resp.send(req.body.readBytes().decodeToString())
        })
        app.serving {
            assertEquals("200 got", call("GET", "/item"))
            assertEquals("200 deleted", call("DELETE", "/item"))
            val posted = send("POST", "/item?a=1,2", "hello")
            assertEquals(201, posted.statusCode())
            assertEquals("POST /item {a=[1, 2]} 5 hello", posted.body())
            assertEquals("text/plain", posted.headers().firstValue("Content-Type").get())
            // PUT is one of the four known methods, so an unhandled PUT on an existing path gives
            // 404, not 400.
            assertEquals("404 Not Found.", call("PUT", "/item"))
        }
    }

    @Test
    fun `all answers GET, PUT, POST and DELETE alike`() {
        val app = KotlinExpress().newApplication()
        app.all("/any", { req, resp, _ -> resp.code = 200; resp.send(req.method) })
        app.serving {
            for (method in listOf("GET", "PUT", "POST", "DELETE")) {
                assertEquals("200 $method", call(method, "/any"))
            }
        }
    }

    @Test
    fun `route registers several methods on one path`() {
        val app = KotlinExpress().newApplication()
        // The returned route keeps the path, so each method call on it registers on "/book"
        // without repeating the path.
        val route = app.route("/book")
        route.get({ _, resp, _ -> resp.code = 200; resp.send("read") })
        route.put({ _, resp, _ -> resp.code = 200; resp.send("stored") })
        app.serving {
            assertEquals("200 read", call("GET", "/book"))
            assertEquals("200 stored", call("PUT", "/book"))
        }
    }

    @Test
    fun `handlers run in registration order while each calls next, across registrations of one path`() {
        val app = KotlinExpress().newApplication()
        var lastRan = false
        app.get("/chain", { _, resp, next -> resp.write("a"); next() }, { _, resp, next -> resp.write("b"); next() })
        // The two registrations on "/chain" form one chain: "a" and "b" call next, then "c" sends
        // and does not call next, so the body is "abc" and the fourth handler never runs.
        app.get("/chain", { _, resp, _ -> resp.code = 200; resp.send("c") }, { _, _, _ -> lastRan = true })
        app.serving {
            assertEquals("200 abc", call("GET", "/chain"))
            assertFalse(lastRan)
        }
    }

    @Test
    fun `param callbacks get the name and value of a matched parameter segment`() {
        val app = KotlinExpress().newApplication()
        val seen = mutableListOf<String>()
        // The callback gets the name without its colon and the raw segment text, and it has to
        // call next for the handler to run.
        app.param("id", { _, _, next, name, value -> seen.add("$name=$value"); next() })
        app.get("/users/:id", { _, resp, _ -> resp.code = 200; resp.send("ok") })
        app.serving {
            assertEquals("200 ok", call("GET", "/users/42"))
            assertEquals(listOf("id=42"), seen)
        }
    }

    @Test
    fun `an unknown path gets 404 and a method other than the four gets 400`() {
        val app = KotlinExpress().newApplication()
        app.get("/known", { _, resp, _ -> resp.code = 200; resp.send("ok") })
        app.serving {
            // A path deeper than any registered route is 404 even when a prefix of it matches.
            assertEquals("404 Not Found.", call("GET", "/known/more"))
            // PATCH is outside the four methods, so it gets 400 even though the path itself is
            // registered.
            assertEquals("400 Bad Request.", call("PATCH", "/known"))
        }
    }
}
