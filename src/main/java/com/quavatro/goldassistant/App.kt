/*
 * Installs MultiDex as soon as the base context is attached, then on creation stores this
 * Application in a static instance and initializes AppInfo with the application context.
 */
package com.quavatro.goldassistant

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo
import com.quavatro.goldassistant.util.ACache

class App: Application(){

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this assignment throws, because the property is lateinit.
        instance = this
        AppInfo.init(applicationContext)
    }

    companion object {
        lateinit var instance: App
            private set
    }

    val cache: ACache get() {
        return ACache.get(instance.applicationContext)
    }


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
