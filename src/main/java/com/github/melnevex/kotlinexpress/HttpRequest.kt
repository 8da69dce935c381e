/*
 * Adapts a com.sun HttpExchange to the Request interface, copying method, path, body stream and
 * headers when constructed. The query string is parsed once by parseQueryString2 into keys mapped
 * to comma-split values, and a missing query becomes an empty string and so an empty map. Route
 * params come from the caller unchanged.
 */
package com.github.melnevex.kotlinexpress

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import java.io.InputStream

class HttpRequest (exchange : HttpExchange, override val params: HashMap<String, String>) : Request {

    override val method: String = exchange.requestMethod

    override val path: String = exchange.requestURI.path

    override val query: HashMap<String, List<String>> = parseQueryString2(exchange.requestURI.query ?: "")

    override val body: InputStream = exchange.requestBody

    override val headers: Headers = exchange.requestHeaders

    companion object {
        /**
         * Splits on '&', then takes the text before each segment's first '=' as the key and splits
         * the rest on ','; a repeated key keeps only its last segment.
         */
        fun parseQueryString( queryString : String): HashMap<String, List<String>> {
            val queryParams = HashMap<String, List<String>>()

            val segments = queryString.split('&')

            for (segment in segments) {
                val equalIndex = segment.indexOf('=')
                val segmentKey = segment.substring(0, equalIndex)

                val segmentValues = segment.subSequence(equalIndex+1, segment.length).split(',').toList()

                queryParams[segmentKey] = segmentValues
            }
            return queryParams
        }

        // Single-pass parser: "key=v1,v2&other=v3" -> {key=[v1, v2], other=[v3]}
        fun parseQueryString2(queryString: String): HashMap<String, List<String>> {
            val queryParams = HashMap<String, List<String>>()

            // gettingValue is true from a key's '=' until the next '&', and wordStart marks where
            // the current key or value begins.
            var gettingValue = false
            var wordStart = 0
            var key = ""
            var elems: MutableList<String> = mutableListOf()
            for ((index, char) in queryString.withIndex()) {
                when (char) {
                    '=' -> {
                        // An '=' inside a value is kept as value text, so "a=x=y" gives {a=[x=y]}.
                        if (!gettingValue) {
                            key = queryString.substring(wordStart, index)
                            wordStart = index + 1
                            gettingValue = true
                        }
                    }
                    ',' -> {
                        if (gettingValue) {
                            val value = queryString.substring(wordStart, index)
                            wordStart = index + 1
                            elems.add(value)
                        }
                    }
                    '&' -> {
                        if (gettingValue) {
                            val value = queryString.substring(wordStart, index)
                            elems.add(value)
                            gettingValue = false
                            // A repeated key replaces its earlier list.
                            queryParams[key] = elems
                            elems = mutableListOf()
                        }
                        // This is reset even when no '=' was seen, so a bare segment such as
                        // "flag" in "flag&a=1" is dropped.
                        wordStart = index + 1
                    }
                    else -> continue
                }
            }

            // Flushes the last value when the string ends inside one, so "a=" yields {a=[""]}.
            if (gettingValue) {
                val value = queryString.substring(wordStart)
                elems.add(value)
                queryParams[key] = elems
            }
            return queryParams

        }
    }
}
