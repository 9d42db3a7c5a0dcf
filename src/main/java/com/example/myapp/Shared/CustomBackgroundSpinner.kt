/*
 * Spinner that keeps the theme's spinner style and, when BackgroundEnabled is set, draws a custom
 * shadowed, bordered background through CustomBackgroundDrawer. The look values are read once in
 * the constructor, and nothing in the class changes them afterwards.
 */
package com.example.myapp.Shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatSpinner
import app.registration3.CustomBackgroundDrawer
import com.example.myapp.StyleableAttrs

class CustomBackgroundSpinner : AppCompatSpinner {
    private var shadowColor = Color.BLACK
    private var shadowGravity = Gravity.BOTTOM
    private var cornerRadius = 4f
    private var backgroundColor = Color.WHITE
    private var disabledColor = Color.WHITE
    private var backgroundEnabled = false
    private var elevation = 0f
    private var borderWidth = 0f
    private var borderColor = 0
    private var rippleColor = 0
    private var rippleResource = 0
    private var backgroundResource = 0

    /**
     * Uses AppCompat's spinnerStyle theme attribute as the default style, so the theme's spinner
     * look still applies beneath the custom background.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs,
        androidx.appcompat.R.attr.spinnerStyle
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context, attrs,
        defStyleAttr
    ) {
        // Passes 0 for both the default style attribute and the default style resource, so the
        // custom attributes come only from the XML attributes and the theme.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, StyleableAttrs.CustomBackgroundViews,
            0, 0
        )
        try {
            // The literal fallbacks here equal the field initialisers, so a missing attribute
            // leaves each field as it was declared.
            backgroundEnabled = typedArray.getBoolean(StyleableAttrs.BackgroundEnabled, false)
            shadowColor = typedArray.getColor(StyleableAttrs.ShadowColor, Color.BLACK)
            shadowGravity = typedArray.getInteger(StyleableAttrs.ShadowGravity, Gravity.BOTTOM)
            elevation = typedArray.getDimension(StyleableAttrs.Elevation, 0f)
            cornerRadius = typedArray.getDimension(StyleableAttrs.CornerRadius, 4f)
            backgroundColor = typedArray.getColor(StyleableAttrs.BackgroundColor, Color.WHITE)
            borderWidth = typedArray.getDimension(StyleableAttrs.BorderWidth, 0f)
            borderColor = typedArray.getColor(StyleableAttrs.BorderColor, 0)
            rippleColor = typedArray.getColor(StyleableAttrs.RippleColor, 0)
            rippleResource = typedArray.getResourceId(StyleableAttrs.RippleColor, 0)
            backgroundResource = typedArray.getResourceId(
                StyleableAttrs.BackgroundResource,
                backgroundResource
            )
        } finally {
            // Recycled in finally, so the array is released even when a getter throws.
            typedArray.recycle()
        }
        // Drawn once, with notClipping false, and only when BackgroundEnabled is set.
        if (backgroundEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, cornerRadius,
                /* notClipping = */ false, shadowGravity, backgroundColor, borderColor, borderWidth,
                rippleColor, backgroundResource
            )
        }
    }
}
