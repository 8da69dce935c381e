/*
 * A read-only view of an incoming request: method, path, parsed query, body stream, headers and
 * route params.
 */
package com.github.melnevex.kotlinexpress

import com.sun.net.httpserver.Headers
import java.io.InputStream

interface Request {

    val method: String
    val path: String
    val query: HashMap<String, List<String>>
    val body: InputStream
    val headers: Headers
    val params: HashMap<String, String>
}
