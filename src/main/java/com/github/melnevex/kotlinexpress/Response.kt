/*
 * Declares what handlers can do with a reply: status, headers, write, send, close.
 */
package com.github.melnevex.kotlinexpress

import com.sun.net.httpserver.Headers

interface Response {

    var code: Int
    fun getHeaders(): Headers
    fun close()
    fun send(str: String?)
    fun write(str: String)
}
