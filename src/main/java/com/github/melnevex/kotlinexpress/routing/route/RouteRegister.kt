/*
 * Attaches handler callbacks to one route that has already been chosen, through methods named for
 * HTTP verbs plus all and use. Each callback gets the request, the response and a no-argument next
 * function.
 */
package com.github.melnevex.kotlinexpress.routing.route

import com.github.melnevex.kotlinexpress.Request
import com.github.melnevex.kotlinexpress.Response

interface RouteRegister {
    fun all(vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun get(vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun put(vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun post(vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun delete(vararg callbacks: (Request, Response, () -> Unit) -> Unit);
    fun use(vararg callbacks: (Request, Response, () -> Unit) -> Unit);
}
