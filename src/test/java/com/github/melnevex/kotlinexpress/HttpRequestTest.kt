/*
 * Checks both query-string parsers on HttpRequest, which split on '&', then '=', then commas into
 * value lists.
 */
package com.github.melnevex.kotlinexpress

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HttpRequestTest {

    @Test
    fun `parseQueryString2 splits values on commas and drops segments without '='`() {
        assertEquals(mapOf("a" to listOf("1", "2"), "b" to listOf("3"), "d" to listOf("x")),
            HttpRequest.parseQueryString2("a=1,2&b=3&c&d=x"))
        // An empty value after '=' gives a list with one empty string, not an empty list, and the
        // bare 'c' is dropped.
        assertEquals(mapOf("a" to listOf("")), HttpRequest.parseQueryString2("a=&c"))
    }

    @Test
    fun `parseQueryString reads a string where every segment has '='`() {
        assertEquals(mapOf("a" to listOf("1", "2"), "b" to listOf("3")), HttpRequest.parseQueryString("a=1,2&b=3"))
    }
}
