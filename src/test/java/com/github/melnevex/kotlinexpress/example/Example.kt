/*
 * Runs a demonstration server: a root middleware logs each request, a callback prints every
 * matched id parameter, and three routes show path parameters, body echoing and the parsed query
 * map. Each middleware and callback calls next so routing continues to the handlers.
 */
package com.github.melnevex.kotlinexpress.example

import com.github.melnevex.kotlinexpress.KotlinExpress

/**
 * Starts a small application on the port given as the first argument, else 8080.
 */
fun main(args: Array<String>) {
    // A non-numeric first argument makes toInt throw NumberFormatException instead of falling back
    // to 8080.
    val port = args.firstOrNull()?.toInt() ?: 8080
    val app = KotlinExpress().newApplication()

    app.use("/", { req, _, next ->
        println("${req.method} ${req.path}")
        next()
    })
    app.param("id", { _, _, next, name, value ->
        println("param $name = $value")
        next()
    })
    app.get("/users/:id", { req, resp, _ ->
        resp.code = 200
        resp.send("user ${req.params["id"]}")
    })
    app.post("/echo", { req, resp, _ ->
        resp.code = 201
        // The body stream is read fully and decoded as UTF-8, then sent back unchanged with status
        // 201.
        resp.send(req.body.readBytes().decodeToString())
    })
    app.get("/query", { req, resp, _ ->
        resp.code = 200
        resp.send(req.query.toString())
    })

    app.listen(port) { println("Listening on port $port") }
}
