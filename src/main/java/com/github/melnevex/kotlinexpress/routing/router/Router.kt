/*
 * Contract for path-based handler registration. route gives a register for one path, param
 * attaches callbacks to a named path parameter, and the verb methods register callbacks at a path
 * in a single call.
 */
package com.github.melnevex.kotlinexpress.routing.router

import com.github.melnevex.kotlinexpress.Request
import com.github.melnevex.kotlinexpress.Response
import com.github.melnevex.kotlinexpress.routing.route.RouteRegister

interface Router {
    /**
     * ExpressRouter narrows this return type to ExpressRoute.
     */
    fun route(path: String): RouteRegister;
    fun param(name: String, vararg callbacks: (Request, Response, () -> Unit, String, String) -> Unit);
    fun all(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun get(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun put(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun post(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun delete(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun use(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit);
}
