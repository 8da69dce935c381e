/*
 * Runs lists of handlers as middleware chains and creates ExpressApplication instances. Each chain
 * shares one iterator, so a handler moves to the next one by calling the callback it receives.
 * After the last handler, the outer next runs.
 */
package com.github.melnevex.kotlinexpress

import com.github.melnevex.kotlinexpress.app.Application
import com.github.melnevex.kotlinexpress.app.ExpressApplication

class KotlinExpress {

    companion object {
        fun iterateHandlers(req: Request, resp: Response, next: () -> Unit, callbackCollection: List<(Request, Response, () -> Unit) -> Unit>) {
            val callbackIterator = callbackCollection.iterator()
            // A handler that never calls its callback ends the chain there, and the outer next is
            // never reached.
            fun innerNext(){
                if (callbackIterator.hasNext())
                    callbackIterator.next()(req, resp) { innerNext() }
                else
                    next()
            }
            innerNext()
        }

        fun iterateParamHandlers(req: Request, resp: Response, next: () -> Unit,
                                 callbackCollection: List<(Request, Response, () -> Unit, String, String) -> Unit>, param:String, value:String) {
            val callbackIterator = callbackCollection.iterator()
            fun innerNext(){
                if (callbackIterator.hasNext())
                    // Chains the same way, also handing each handler the param name and value.
                    callbackIterator.next()(req, resp, { innerNext() }, param, value)
                else
                    next()
            }
            innerNext()
        }
    }

    fun newApplication() : Application{
        return ExpressApplication()
    }

}
