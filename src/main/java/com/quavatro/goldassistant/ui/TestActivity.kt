/*
 * A test screen that snapshots a LinearLayout into a bitmap, shows the snapshot in an ImageView,
 * scales it to 380 by 220 and saves the result as a PNG on external storage. The button handler
 * drives the steps in order: getCacheBitmapFromView, then resizeImage, then saveBitmapToSdCard.
 * The save step reports its outcome with a toast and asks the media scanner to index the new file.
 */
package com.quavatro.goldassistant.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.ui.activity.BaseActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class TestActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_test

    override fun initData() {
        super.initData()
        val btn = findViewById(R.id.btn) as Button
        btn.setOnClickListener {
            val bitmap = getCacheBitmapFromView(findViewById(R.id.relative) as LinearLayout)
            val view = findViewById(R.id.image) as ImageView
            view.setImageBitmap(bitmap)
            // resizeImage takes a non-null Bitmap, hence the !! on the snapshot.
            val resizeBitmap = resizeImage(bitmap!!, 380,220)
            saveBitmapToSdCard(this, resizeBitmap, "test")

        }
    }


    /**
     * Returns a bitmap made from the view's drawing cache, or null when the cache is null after
     * the build.
     */
    fun getCacheBitmapFromView(view: View): Bitmap? {
        lateinit var bitmap: Bitmap
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        val drawingCache = view.drawingCache
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache)
            // The cache is turned off only after the bitmap has been made from it; on the null
            // path it stays enabled.
            view.isDrawingCacheEnabled = false
        } else {
            return null
        }
        return bitmap
    }


    /**
     * Writes to the external storage root, then the package name folder, then name plus ".png". It
     * returns true only after a write, and false when the file already exists, storage is not
     * mounted or an I/O error occurs, so an existing file is never overwritten.
     */
    fun saveBitmapToSdCard(context: Context, mybitmap: Bitmap?, name: String): Boolean {
        val packageName = this.packageName
        val path = Environment.getExternalStorageDirectory().toString() + "/" + packageName + "/"
        val dir = File(path)
        if (!dir.exists()) {
            // mkdir creates only this last folder level.
            dir.mkdir()
        }
        val imagePath = path + name + ".png"
        val file = File(imagePath)
        if (!file.exists()) {
            try {
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // use closes the stream on an error as well.
                    FileOutputStream(file).use { foutputstream ->
                        mybitmap?.compress(Bitmap.CompressFormat.PNG, 100, foutputstream)
                        foutputstream.flush()
                    }
                    // The broadcast asks the media scanner to index the new file.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(file)
                    context.sendBroadcast(intent)
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
                    return true
                } else {
                    Toast.makeText(context, "不能读取到SD卡", Toast.LENGTH_SHORT).show()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return false
    }

    /**
     * Scales each axis separately to exactly w by h, so the aspect ratio may change: 760x440 to
     * 380x220 scales both axes by 0.5, while 760x220 scales by 0.5 and 1.0; filter=true smooths
     * the result.
     */
    fun resizeImage(bitmap: Bitmap, w: Int, h: Int): Bitmap {
        val BitmapOrg = bitmap
        val width = BitmapOrg.width
        val height = BitmapOrg.height
        val newWidth = w
        val newHeight = h

        // Converting to Float before dividing avoids integer division, which would give 0 for any
        // shrink.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height

        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)

        return Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true)

    }
}
