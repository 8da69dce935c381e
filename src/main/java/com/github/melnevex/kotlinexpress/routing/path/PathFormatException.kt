/*
 * Signals a path string that the path splitter rejects, such as one without a leading slash; each
 * constructor forwards its arguments to the matching Exception constructor.
 */
package com.github.melnevex.kotlinexpress.routing.path

class PathFormatException : Exception {
    constructor(): super() {}
    constructor(message: String): super(message) {}
    constructor(cause: Throwable): super(cause) {}
    constructor(message: String, cause: Throwable): super(message, cause) {}
    constructor(message: String, cause: Throwable, enableSuppression: Boolean, writableStackTrace: Boolean): super(message, cause, enableSuppression, writableStackTrace) {}
}
