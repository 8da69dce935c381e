/*
 * Builds a tree of routes with one node per path segment, each node holding its own callback list
 * for every method. The registration overloads append callbacks, and the three-argument overloads
 * pass one list, with the request, response and next, to KotlinExpress.iterateHandlers.
 * createSubRoute walks segments from this node and adds any missing children through
 * ExpressSubRouteContainer. getSubRoute and getRouteTree follow only existing children and throw
 * RouteNotFoundException at the first unmatched segment.
 */
package com.github.melnevex.kotlinexpress.routing.route

import com.github.melnevex.kotlinexpress.KotlinExpress
import com.github.melnevex.kotlinexpress.Request
import com.github.melnevex.kotlinexpress.Response

open class ExpressRoute(protected val parent: ExpressRoute? = null, val path: String = "") : RouteRegister, RouteHandler {
    private val subRoutes: ExpressSubRouteContainer = ExpressSubRouteContainer();

    /**
     * Each list is created on first access, whether that access is a registration or a dispatch.
     */
    private val getCallbacks by lazy { mutableListOf<(Request, Response, () -> Unit) -> Unit>() }
    private val putCallbacks by lazy { mutableListOf<(Request, Response, () -> Unit) -> Unit>() }
    private val postCallbacks by lazy { mutableListOf<(Request, Response, () -> Unit) -> Unit>() }
    private val deleteCallbacks by lazy { mutableListOf<(Request, Response, () -> Unit) -> Unit>() }
    private val useCallbacks by lazy { mutableListOf<(Request, Response, () -> Unit) -> Unit>() }


    /**
     * all adds the callbacks to the GET, PUT, POST and DELETE lists but not to useCallbacks, so
     * middleware added with use stays separate.
     */
    override fun all(vararg callbacks: (Request, Response, () -> Unit) -> Unit) = addCallbacks(callbacks, getCallbacks, putCallbacks, postCallbacks, deleteCallbacks);

    override fun get(vararg callbacks: (Request, Response, () -> Unit) -> Unit) = addCallbacks(callbacks, getCallbacks);

    override fun put(vararg callbacks: (Request, Response, () -> Unit) -> Unit) = addCallbacks(callbacks, putCallbacks);

    override fun post(vararg callbacks: (Request, Response, () -> Unit) -> Unit) = addCallbacks(callbacks, postCallbacks);

    override fun delete(vararg callbacks: (Request, Response, () -> Unit) -> Unit) = addCallbacks(callbacks, deleteCallbacks);

    override fun use(vararg callbacks: (Request, Response, () -> Unit) -> Unit) = addCallbacks(callbacks, useCallbacks);

    /**
     * Every target list receives the whole array, appended in the given order, so each list keeps
     * callbacks in registration order.
     */
    private fun addCallbacks(callbacks: Array<out (Request, Response, () -> Unit) -> Unit>, vararg callbackCollections: MutableList<(Request, Response, () -> Unit) -> Unit>) {
        callbackCollections.forEach {
            it.addAll(callbacks);
        }
    }

    /**
     * These overloads dispatch a request: each one hands its method's list, even an empty one, to
     * iterateHandlers together with the caller's next.
     */
    fun get(req: Request, resp: Response, next: () -> Unit) = KotlinExpress.iterateHandlers(req, resp, next, getCallbacks);

    fun put(req: Request, resp: Response, next: () -> Unit) = KotlinExpress.iterateHandlers(req, resp, next, putCallbacks);

    fun post(req: Request, resp: Response, next: () -> Unit) = KotlinExpress.iterateHandlers(req, resp, next, postCallbacks);

    fun delete(req: Request, resp: Response, next: () -> Unit) = KotlinExpress.iterateHandlers(req, resp, next, deleteCallbacks);

    /**
     * Dispatch for use is internal, while the registration overload for use is public through
     * RouteRegister.
     */
    internal fun use(req: Request, resp: Response, next: () -> Unit) = KotlinExpress.iterateHandlers(req, resp, next, useCallbacks);

    protected open fun getSubRoute(pathSegments: Iterator<String>): ExpressRoute {
        if (pathSegments.hasNext()) {
            val pathSegment = pathSegments.next();
            // The lookup recurses and consumes one segment per level, returning the node reached
            // when the iterator runs out. The error message uses the path of the node where the
            // lookup failed, so a miss on "b" under the node "a" reports "a/b".
            return subRoutes.getRoute(pathSegment)?.getSubRoute(pathSegments) ?: throw RouteNotFoundException("Route with path ${path}/${pathSegment} not found.");
        } else {
            return this;
        }
    }

    /**
     * Get a chained List of subroutes following the path given the argument
     */
    protected fun getRouteTree(pathSegments: List<String>): List<ExpressRoute> {
        // Unlike getSubRoute, this returns every node visited, starting with this one, so n
        // segments give n+1 routes and an empty list gives [this].
        val tree = mutableListOf<ExpressRoute>(this);
        var curr = this;
        for (pathSegment in pathSegments) {
            // The message always uses the path of the starting node, not that of curr, even when
            // the miss happens several levels down.
            curr = (curr.subRoutes.getRoute(pathSegment) ?: throw RouteNotFoundException("Route with path ${path}/${pathSegment} not found."));
            tree.add(curr);
        }
        return tree;
    }

    /**
     * Follow the path given the argument, creating missing subroutes, and return the last one
     */
    protected fun createSubRoute(pathSegments: List<String>): ExpressRoute {
        var curr = this;
        for (pathSegment in pathSegments) {
            // Existing children are reused, so registering the same path twice adds callbacks to
            // one shared route; a literal segment reuses only a literal child.
            curr = curr.subRoutes.getRoute(pathSegment, !pathSegment.startsWith(':')) ?: curr.subRoutes.newRoute(curr, pathSegment);
        }
        return curr;
    }

    /**
     * get the dynamic path parts of the route map and set any available request params to the requestParam Map
     */
    internal open fun getDynamicValues(pathSegment: String, requestParams: HashMap<String, String>): String? = null
}
