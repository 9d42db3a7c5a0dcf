/*
 * Image button that draws its own shadowed, bordered, rippled background through
 * CustomBackgroundDrawer. The constructor reads the look fields once from the XML attributes and
 * theme and draws them only when BackgroundEnabled is set. setCustomBackgroundColor changes the
 * fill and redraws from the stored fields. applyShadow draws from resource ids without storing
 * anything. Every draw here passes notClipping as false.
 */
package com.example.myapp.Shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageButton
import app.registration3.CustomBackgroundDrawer
import com.example.myapp.StyleableAttrs

class CustomBackgroundImageButton : AppCompatImageButton {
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
     * Passes 0 as defStyleAttr, so no default style attribute from the theme applies.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Passes 0 for both the default style attribute and the default style resource, so values
        // come only from the XML attributes and the theme.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, StyleableAttrs.CustomBackgroundViews,
            0, 0
        )
        try {
            backgroundEnabled = typedArray.getBoolean(
                StyleableAttrs.BackgroundEnabled, backgroundEnabled
            )
            shadowColor = typedArray.getColor(StyleableAttrs.ShadowColor, shadowColor)
            shadowGravity = typedArray.getInteger(StyleableAttrs.ShadowGravity, shadowGravity)
            elevation = typedArray.getDimension(StyleableAttrs.Elevation, elevation)
            cornerRadius = typedArray.getDimension(StyleableAttrs.CornerRadius, cornerRadius)
            backgroundColor = typedArray.getColor(StyleableAttrs.BackgroundColor, backgroundColor)
            borderWidth = typedArray.getDimension(StyleableAttrs.BorderWidth, borderWidth)
            borderColor = typedArray.getColor(StyleableAttrs.BorderColor, borderColor)
            rippleColor = typedArray.getColor(StyleableAttrs.RippleColor, rippleColor)
            rippleResource = typedArray.getResourceId(StyleableAttrs.RippleColor, rippleResource)
            backgroundResource = typedArray.getResourceId(
                StyleableAttrs.BackgroundResource, backgroundResource
            )
        } finally {
            // Recycled in finally, so the array is released even if a getter throws.
            typedArray.recycle()
        }
        if (backgroundEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, cornerRadius,
                /* notClipping = */ false, shadowGravity, backgroundColor, borderColor, borderWidth,
                rippleColor, backgroundResource
            )
        }
    }

    fun applyShadow(
        shadowColorRes: Int, cornerRadiusRes: Int, elevationRes: Int,
        shadowGravity: Int, backgroundColorRes: Int, borderColorRes: Int,
        borderWidthRes: Int
    ) {
        // Draws whether or not backgroundEnabled is set. Because nothing is stored, a later
        // setCustomBackgroundColor redraws from the fields read in the constructor.
        CustomBackgroundDrawer.drawBackgroundNoClip(
            this, shadowColorRes, cornerRadiusRes, elevationRes,
            /* notClipping = */ false, shadowGravity, backgroundColorRes, borderColorRes,
            borderWidthRes, rippleResource, backgroundResource
        )
    }

    fun setCustomBackgroundColor(@ColorInt backgroundColorValue: Int) {
        // Stored before drawing, so the field always holds the last colour set even when
        // backgroundEnabled is false and nothing is drawn.
        this.backgroundColor = backgroundColorValue
        if (backgroundEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, cornerRadius,
                /* notClipping = */ false, shadowGravity, backgroundColorValue, borderColor, borderWidth,
                rippleColor, backgroundResource
            )
        }
    }
}
