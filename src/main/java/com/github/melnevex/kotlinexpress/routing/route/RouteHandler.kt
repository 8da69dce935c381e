package com.github.melnevex.kotlinexpress.routing.route

/**
 * Marker interface with no members; ExpressRoute implements it.
 */
interface RouteHandler {

}
