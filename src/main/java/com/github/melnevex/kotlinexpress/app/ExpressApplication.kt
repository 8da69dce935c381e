/*
 * Serves HTTP through the JDK HttpServer by wrapping each exchange in a request and response and
 * dispatching them through the router's route tree. The path is split into segments, and the
 * matching chain of routes is looked up. Each route's middleware then runs in turn while dynamic
 * values are bound into the request params. Last, the handler for the request method on the final
 * route runs. Unknown paths answer 404, and methods other than GET, PUT, POST and DELETE answer
 * 400.
 */
package com.github.melnevex.kotlinexpress.app

import com.github.melnevex.kotlinexpress.HttpRequest
import com.github.melnevex.kotlinexpress.HttpResponse
import com.github.melnevex.kotlinexpress.Request
import com.github.melnevex.kotlinexpress.Response
import com.github.melnevex.kotlinexpress.routing.path.PathSplitter
import com.github.melnevex.kotlinexpress.routing.route.RouteNotFoundException
import com.github.melnevex.kotlinexpress.routing.router.ExpressRouter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ExpressApplication : Application, ExpressRouter(), HttpHandler, (Request, Response, () -> Unit) -> Unit {
    override fun listen(port : Int, backlog : Int, callback : () -> Unit) : HttpServer {
        val server = HttpServer.create(InetSocketAddress(port), backlog)
        // The context "/" matches every request path, so all requests reach handle.
        server.createContext("/", this)
        server.start()
        // The callback runs on the caller's thread only after the server has started.
        callback()
        return server
    }

    override fun handle(exchange: HttpExchange?) {
        exchange?.run {
            val req = HttpRequest(this, HashMap<String, String>())
            val res = HttpResponse(this)
            // The 404 lambda becomes the final next, so it runs only if the end route's handler
            // passes control on.
            this@ExpressApplication(req, res) { res.code = 404; res.send("Not Found.") }
        }
    }

    override fun invoke(request: Request, response: Response, next: () -> Unit) {
        try {
            val segmentedPath = PathSplitter.splitPath(request.path)
            // The first segment from splitPath is left out of the tree lookup, while pathIterator
            // still starts at the first segment.
            val routeTree = getRouteTree(segmentedPath.subList(1, segmentedPath.size))
            var routeIterator = routeTree.iterator()
            var pathIterator = segmentedPath.iterator()

            val endRoute = routeTree[routeTree.lastIndex]

            val executeMethodCallbacks: (Request, Response, () -> Unit) -> Unit = when (request.method) {
                "GET" -> endRoute::get
                "PUT" -> endRoute::put
                "POST" -> endRoute::post
                "DELETE" -> endRoute::delete
                else -> {
                    response.code = 400
                    response.send("Bad Request.")
                    // Returning here ends invoke before any middleware runs.
                    return
                }
            }

            // Walks the route tree one path segment at a time, then runs the method handler of the last route
            fun execute() {
                if (routeIterator.hasNext() && pathIterator.hasNext()) {
                    val route = routeIterator.next()
                    val value = pathIterator.next()
                    val key = route.getDynamicValues(value, request.params)
                    if (key != null) {
                        // Param callbacks get a no-op next, so they cannot stop the chain.
                        executeParamCallbacks(request, response, {}, key, value)
                    }
                    // Recursion advances one route and one segment per middleware pass; once every
                    // route's middleware has gone on, the method handlers below run once.
                    route.use(request, response, ::execute)
                } else {
                    // This runs once either iterator is exhausted.
                    executeMethodCallbacks(request, response, next)
                }
            }

            execute()
        } catch (e: RouteNotFoundException) {
            response.code = 404
            response.send("Not Found.")
        }
    }

}
