package com.bririlia.fish.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A single-line TextView whose text scrolls for ever; it counts as focused, so the marquee runs
 * without taking focus from other views.
 */
class MarqueeText(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
    }

    override fun isFocused(): Boolean = true
}
