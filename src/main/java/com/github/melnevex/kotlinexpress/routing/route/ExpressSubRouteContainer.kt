package com.github.melnevex.kotlinexpress.routing.route

class ExpressSubRouteContainer {
    private val map = hashMapOf<String, ExpressRoute>()
    private var dynamicRoute: ExpressRoute? = null;

    fun getRoute(pathSegment: String, literalOnly: Boolean = false): ExpressRoute? {
        // An exact segment match wins; the single dynamic route is only the fallback when no
        // literal child has that segment, unless only a literal child is asked for.
        return map[pathSegment] ?: if (literalOnly) null else dynamicRoute;
    }

    fun newRoute(parentRoute: ExpressRoute, pathSegment: String) =
            if (pathSegment.startsWith(':')) {
                val param = pathSegment.substring(1);
                // Only called while no dynamic route exists here: a later ':' segment gets this one
                // back from getRoute, so the first parameter name at a level is kept.
                dynamicRoute = ExpressDynamicRoute(param, parentRoute, parentRoute.path + '/' + pathSegment);
                dynamicRoute!!;
            } else {
                val route = ExpressRoute(parentRoute, parentRoute.path + '/' + pathSegment);
                map[pathSegment] = route
                route;
            }


}
