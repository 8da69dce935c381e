package com.github.melnevex.kotlinexpress.routing.route

/**
 * Marker interface with no members; nothing shown here implements or calls it.
 */
interface RouteHandler {

}
