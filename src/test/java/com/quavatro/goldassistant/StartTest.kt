package com.quavatro.goldassistant

import android.graphics.Bitmap
import android.graphics.Canvas
import com.quavatro.goldassistant.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The start: the launcher from the manifest opens the splash, which leads to login without a stored
 * token. Writes a screenshot of the screen it reaches to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun launcherReachesLogin() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).setup()
        val next = nextStarted()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Reached " + screen.javaClass.simpleName + ", screenshot in target/screen.png")
    }
}
