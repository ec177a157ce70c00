/*
 * Launch screen that hides the system bars, waits about two seconds on a background thread, then
 * opens MainActivity if a token is stored, or LoginActivity otherwise. It finishes itself either
 * way.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.quavatro.goldassistant.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class SplashActivity : AppCompatActivity() {

    val sharedPreferences by lazy { applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideBottomUIMenu()
        setContentView(R.layout.activity_splash)

        doAsync {
            // Sleeping inside doAsync keeps the splash visible for 2000 ms without blocking the
            // main thread.
            Thread.sleep(2000)
            uiThread {
                if (sharedPreferences.getString("token", "") != "") {
                    startActivity<MainActivity>()
                    finish()
                } else {
                    startActivity<LoginActivity>()
                    finish()
                }
            }
        }
    }

    fun hideBottomUIMenu() {
        // API 12 to 18 get hide-navigation and fullscreen only. API 19 and up also add
        // IMMERSIVE_STICKY, which first exists there. Below 12 nothing changes.
        if (Build.VERSION.SDK_INT in 12..18) {
            val v = this.window.decorView
            v.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else if (Build.VERSION.SDK_INT >= 19) {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.systemUiVisibility = uiOptions
        }
    }
}
