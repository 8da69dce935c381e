/*
 * Declares an application that is also a router and that starts an HTTP server on a given port.
 */
package com.github.melnevex.kotlinexpress.app

import com.github.melnevex.kotlinexpress.routing.router.Router
import com.sun.net.httpserver.HttpServer

interface Application : Router {
    fun listen(port : Int,
               backlog : Int = 0,
               callback : () -> Unit = {}
    ) : HttpServer
}
