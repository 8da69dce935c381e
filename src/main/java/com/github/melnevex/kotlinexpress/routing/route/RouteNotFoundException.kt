/*
 * Unchecked exception for a route that cannot be found; each constructor passes its arguments
 * straight to the matching RuntimeException constructor.
 */
package com.github.melnevex.kotlinexpress.routing.route

class RouteNotFoundException : RuntimeException {
    constructor() : super() {}
    constructor(message: String) : super(message) {}
    constructor(cause: Throwable) : super(cause) {}
    constructor(message: String, cause: Throwable) : super(message, cause) {}
    constructor(message: String, cause: Throwable, enableSuppression: Boolean, writableStackTrace: Boolean) : super(message, cause, enableSuppression, writableStackTrace) {}
}
