package com.bririlia.fish.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import com.shouzhong.scanner.IViewFinder

/**
 * The ID-card scanner's frame: a card-shaped rectangle (85.6 x 54 mm) centred in the view, 4/5 of
 * its width. scanWith / scanHeight are set once the view is laid out.
 */
class ViewFinder(context: Context) : View(context), IViewFinder {

    var scanWith = 0
    var scanHeight = 0
    private val frame = Rect()
    private val paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scanWith = w * 4 / 5
        scanHeight = scanWith * 540 / 856
        frame.set((w - scanWith) / 2, (h - scanHeight) / 2, (w + scanWith) / 2, (h + scanHeight) / 2)
    }

    override fun getFramingRect(): Rect = frame

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(frame, paint)
    }
}
