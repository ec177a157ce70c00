/*
 * Queues runnables onto the main looper, so callbacks from background threads run on the UI
 * thread.
 */
package com.quavatro.goldassistant.net

import android.os.Handler
import android.os.Looper

object ThreadUtil {

    val handler:Handler = Handler(Looper.getMainLooper());

    fun runOnMainThread(runnable: Runnable){
        handler.post(runnable)
    }
}
