/*
 * Builds a route tree under the router itself and registers handlers on it by path. Each
 * path-taking method resolves its path through route(path) and forwards its callbacks to the
 * same-named method of the resulting route. Callbacks for path parameters are kept apart, keyed by
 * parameter name, and subclasses run them through executeParamCallbacks.
 */
package com.github.melnevex.kotlinexpress.routing.router

import com.github.melnevex.kotlinexpress.KotlinExpress
import com.github.melnevex.kotlinexpress.Request
import com.github.melnevex.kotlinexpress.Response
import com.github.melnevex.kotlinexpress.routing.path.PathSplitter
import com.github.melnevex.kotlinexpress.routing.route.ExpressRoute

open class ExpressRouter : ExpressRoute(), Router {

    /**
     * The map is created on first access, and each list grows in registration order.
     */
    private val paramCallbacks by lazy {
        hashMapOf<String, MutableList<(Request, Response, () -> Unit, String, String) -> Unit>>();
    }

    override fun route(path: String): ExpressRoute {
        return this.route(PathSplitter.splitPath(path));
    }

    /**
     * Drops the first segment that PathSplitter returns, then builds or finds the sub-route
     * beneath this router.
     */
    private fun route(pathSegments: List<String>): ExpressRoute {
        return createSubRoute(pathSegments.subList(1, pathSegments.size));
    }

    override fun param(name: String, vararg callbacks: (Request, Response, () -> Unit, String, String) -> Unit) {
        val callbackList = paramCallbacks[name];
        if (callbackList == null) {
            // The first registration for a name copies the vararg array into a new mutable list.
            // Later calls append to it, so callbacks for one name accumulate across calls.
            paramCallbacks[name] = callbacks.toMutableList();
        } else {
            callbackList.addAll(callbacks);
        }
    }

    override fun all(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit) {
        this.route(path).all(*callbacks);
    }

    override fun get(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit) {
        this.route(path).get(*callbacks);
    }

    override fun put(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit) {
        this.route(path).put(*callbacks);
    }

    override fun post(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit) {
        this.route(path).post(*callbacks);
    }

    override fun delete(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit) {
        this.route(path).delete(*callbacks);
    }

    override fun use(path: String, vararg callbacks: (Request, Response, () -> Unit) -> Unit) {
        this.route(path).use(*callbacks);
    }

    protected fun executeParamCallbacks(request: Request, response: Response, next: () -> Unit, param: String, value: String) {
        // Does nothing when no callback was registered for this parameter name.
        paramCallbacks[param]?.let {
            KotlinExpress.iterateParamHandlers(request, response, next, it,  param, value);
        }
    }

}
