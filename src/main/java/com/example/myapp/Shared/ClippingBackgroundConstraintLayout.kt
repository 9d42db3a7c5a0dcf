/*
 * ConstraintLayout with a plain white rectangular GradientDrawable background. On every
 * dispatchDraw it clips its children to a path that CornerRadii builds from the view's current
 * width and height.
 */
package com.example.myapp.Shared

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.registration3.CornerRadii

class ClippingBackgroundConstraintLayout : ConstraintLayout {
    /**
     * Built with four zero radii and never changed in this class.
     */
    private val cornerRadii = CornerRadii(0f, 0f, 0f, 0f)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        clipToPadding = true
        setBackground(GradientDrawable().also {
            it.shape = GradientDrawable.RECTANGLE
            it.setColor(Color.WHITE)
        })
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The path is rebuilt on every draw from the current size, so it follows resizes;
        // super.dispatchDraw must run after the clip is set.
        canvas.clipPath(cornerRadii.path(width.toFloat(), height.toFloat()))
        super.dispatchDraw(canvas)
    }
}
