@file:Suppress("DEPRECATION")

package com.bririlia.fish.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Front-camera preview on surfaceView, `width` px wide. While the surface lives, the local broadcast
 * "com.bririlia.fish.CameraUtil" takes a picture, saves it as a JPEG in the cache dir and
 * broadcasts "com.bririlia.fish.MESSAGE_PHOTO" with the file path in "pic".
 */
class CameraUtil(private val activity: Activity, private val surfaceView: SurfaceView, private val width: Int) {

    private var camera: Camera? = null
    /** Preview frame buffer (NV21): the camera fills it, the picture falls back on it. */
    private var frame = ByteArray(0)
    private var frameWidth = 0
    private var frameHeight = 0

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Some cameras hand the JPEG callback no bytes: the latest preview frame is used then.
            camera?.takePicture(null, null) { data, _ ->
                save(if (data != null && data.isNotEmpty()) data else frameJpeg())
            }
        }
    }

    inner class SurfaceViewCallback : SurfaceHolder.Callback {

        override fun surfaceCreated(holder: SurfaceHolder) {
            val info = Camera.CameraInfo()
            val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
                Camera.getCameraInfo(it, info)
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
            } ?: return
            val cam = Camera.open(id)
            camera = cam
            val size = cam.parameters.previewSize
            frameWidth = size.width
            frameHeight = size.height
            frame = ByteArray(frameWidth * frameHeight * 3 / 2)
            // Portrait: preview and picture turn by the sensor's orientation (the preview mirrored).
            cam.setDisplayOrientation((360 - info.orientation) % 360)
            cam.parameters = cam.parameters.apply { setRotation(info.orientation) }
            surfaceView.layoutParams = (surfaceView.layoutParams ?: ViewGroup.LayoutParams(0, 0)).apply {
                this.width = this@CameraUtil.width
                height = this@CameraUtil.width * frameWidth / frameHeight
            }
            cam.setPreviewDisplay(holder)
            cam.addCallbackBuffer(frame)
            cam.setPreviewCallbackWithBuffer { data, c -> c.addCallbackBuffer(data) }
            cam.startPreview()
            LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, IntentFilter("com.bririlia.fish.CameraUtil"))
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
            camera?.setPreviewCallbackWithBuffer(null)
            camera?.stopPreview()
            camera?.release()
            camera = null
        }
    }

    /**
     * The preview frame as JPEG. NV21 is turned into pixels here rather than by YuvImage, whose
     * native encoder writes nothing where there is none (Robolectric).
     */
    private fun frameJpeg(): ByteArray {
        val w = frameWidth
        val h = frameHeight
        val pixels = IntArray(w * h)
        for (j in 0 until h) for (i in 0 until w) {
            val y = frame[j * w + i].toInt() and 0xff
            val vu = w * h + j / 2 * w + (i and 1.inv())
            val v = (frame[vu].toInt() and 0xff) - 128
            val u = (frame[vu + 1].toInt() and 0xff) - 128
            pixels[j * w + i] = Color.rgb((y + 1.402f * v).toInt().coerceIn(0, 255),
                    (y - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255), (y + 1.772f * u).toInt().coerceIn(0, 255))
        }
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    private fun save(jpeg: ByteArray) {
        val file = File(activity.cacheDir, "face_${System.currentTimeMillis()}.jpg")
        file.writeBytes(jpeg)
        LocalBroadcastManager.getInstance(activity)
            .sendBroadcast(Intent("com.bririlia.fish.MESSAGE_PHOTO").putExtra("pic", file.absolutePath))
    }
}
