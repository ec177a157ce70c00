/*
 * Callbacks that receive one request's parsed result or its error message.
 */
package com.quavatro.goldassistant.net

interface ResponseHandler<in RESPONSE> {
    fun onSuccess(result: RESPONSE)

    fun onError(msg:String?)
}
