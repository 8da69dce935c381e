/*
 * Checks how PathSplitter breaks a path into segments, how strict routing changes trailing
 * slashes, and that registering a path without a leading slash fails.
 */
package com.github.melnevex.kotlinexpress.routing.path

import com.github.melnevex.kotlinexpress.KotlinExpress
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class PathSplitterTest {

    @Test
    fun `splits a path into segments after an empty first one`() {
        // The root path gives a single empty segment, not two.
        assertEquals(listOf(""), PathSplitter.splitPath("/"))
        assertEquals(listOf("", "foo", "bar"), PathSplitter.splitPath("/foo/bar"))
    }

    @Test
    fun `a trailing slash is dropped unless routing is strict`() {
        assertEquals(listOf("", "foo"), PathSplitter.splitPath("/foo/"))
        // strictRouting is shared state on the PathSplitter object, so it is reset in finally;
        // otherwise later tests expecting the default would see trailing empty segments.
        PathSplitter.strictRouting = true
        try {
            assertEquals(listOf("", "foo", ""), PathSplitter.splitPath("/foo/"))
        } finally {
            PathSplitter.strictRouting = false
        }
    }

    @Test
    fun `registering a path without a leading slash throws PathFormatException`() {
        assertThrows(PathFormatException::class.java) { KotlinExpress().newApplication().get("foo") }
    }
}
