/*
 * Sends an MRequest as a JSON POST through one lazily created OkHttp client and hands the outcome
 * to the request's handler on the main thread. The request's par string is the body, and its url
 * is the target. On failure only the exception message reaches onError. On a response, the body
 * text is parsed by the request's own parseResult before onSuccess runs.
 */
package com.quavatro.goldassistant.net

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class NetManager private constructor(){

    companion object {
        val manager: NetManager  by lazy { NetManager() }
    }

    private val JSON:MediaType?=MediaType.parse("application/json; charset=utf-8")
    private val string:MediaType?=MediaType.parse("text/x-markdown; charset=utf-8")


    val client:OkHttpClient by lazy { OkHttpClient() }

    fun<RESPONSE> sendRequset(req:MRequest<RESPONSE>){
        val body=RequestBody.create(JSON,req.par)
        val request=Request.Builder().url(req.url).post(body).build()

        client.newCall(request).enqueue(object :Callback{
            override fun onFailure(call: Call?, e: IOException?) {

                ThreadUtil.runOnMainThread(Runnable { req.handler.onError(e?.message) })


            }

            override fun onResponse(call: Call?, response: Response?) {
                // The body is read and parsed on OkHttp's callback thread, and only the handler
                // call is posted to the main thread.
                val result:String?=response?.body()?.string()
                val r=req.parseResult(result)
                ThreadUtil.runOnMainThread(Runnable { req.handler.onSuccess(r) })

            }

        } )



    }
}
