/*
 * Buffers text from write and sends it all as one response on send, then closes the exchange. The
 * code starts at -1 and is passed as given to sendResponseHeaders.
 */
package com.github.melnevex.kotlinexpress

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange

class HttpResponse (private val exchange: HttpExchange) : Response {


    override var code: Int = -1
    private var body: String = ""

    override fun getHeaders(): Headers {
        return exchange.responseHeaders
    }

    override fun close() {
        exchange.close()
    }

    override fun send(str: String?) {
            body += str ?: ""
            val response = body.toByteArray()
            exchange.sendResponseHeaders(code, response.size.toLong())
            exchange.responseBody.write(response)
            close()
    }

    override fun write(str: String) {
        body+=str
    }



}
