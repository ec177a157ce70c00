package com.quavatro.goldassistant.net

import com.google.gson.Gson
import java.lang.reflect.ParameterizedType

open class MRequest<RESPONSE> (val url:String,val handler: ResponseHandler<RESPONSE>,val par:String) {
    // The response type is read from the type argument of the subclass' generic superclass
    fun parseResult(result: String?): RESPONSE {
        val g=Gson()
        val type=this.javaClass.genericSuperclass
        val responseType=(type as ParameterizedType).actualTypeArguments[0]
        return g.fromJson(result,responseType)
    }


}
