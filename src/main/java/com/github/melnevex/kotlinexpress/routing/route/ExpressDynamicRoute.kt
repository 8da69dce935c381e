/*
 * A route for a parameter segment: on a match it stores the actual segment text in the request
 * parameters under keyName and returns keyName.
 */
package com.github.melnevex.kotlinexpress.routing.route

class ExpressDynamicRoute(private val keyName: String, parent: ExpressRoute, path: String) : ExpressRoute(parent, path) {
    override fun getDynamicValues(pathSegment: String, requestParams: HashMap<String, String>): String? {
        requestParams[keyName] = pathSegment;
        return keyName;
    }
}
