/*
 * Button that draws its own shadowed, bordered, rippled background through CustomBackgroundDrawer
 * from values kept in private fields. The constructor reads those fields from the XML attributes
 * and theme. applyStyle can later overlay a style resource, and the setters change single values
 * and redraw. Every read goes through readAttributes, which uses the current field values as
 * fallbacks, so only attributes actually present change anything. Redraws from the stored fields
 * happen only while backgroundEnabled is true, except in setEnabledState. setShadowStyle draws
 * from resource ids without storing them.
 */
package com.example.myapp.Shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import app.registration3.CustomBackgroundDrawer
import com.example.myapp.ColorStringIds
import com.example.myapp.MyApplication
import com.example.myapp.StyleableAttrs
import android.content.res.TypedArray

class CustomBackgroundButton : AppCompatButton {
    /**
     * Gates the redraws in readAttributes and most setters. It starts false and is only set from
     * the BackgroundEnabled attribute.
     */
    private var backgroundEnabled = false
    private var shadowColor = 0
    private var shadowGravity = 0
    private var elevation = 0f
    private var cornerRadius = 4f
    private var backgroundColor = Color.WHITE
    private var borderWidth = 0f
    private var borderColor = 0
    /**
     * Marker value. While it is still in place at the first disable, setEnabledState replaces it
     * with the app's disabledBackground colour.
     */
    private var disabledColor = -1337
    private var backgroundResource = 0
    private var rippleColor = 0
    private var rippleResource = 0

    /**
     * Passes 0 as defStyleAttr, so no default style attribute from the theme applies.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // These run after the field initialisers and before the attributes are read, so they are
        // the fallbacks readAttributes uses.
        shadowColor = Color.BLACK
        shadowGravity = Gravity.BOTTOM
        applyThemeAttributes(attrs)
    }

    /**
     * The text colour is resolved through the application instance. The style's attributes are
     * laid over the current fields, so a style without CornerRadius keeps the radius already in
     * place, such as 4f.
     */
    fun applyStyle(styleResId: Int, textColorRes: Int) {
        setTextColor(ContextCompat.getColor(MyApplication.getInstance(), textColorRes))
        val typedArray = context.obtainStyledAttributes(
            styleResId, StyleableAttrs.CustomBackgroundViews
        )
        readAttributes(typedArray)
    }

    /** Shows the label resource as the text, in the colour resource. */
    fun setLabelAndColor(labelResId: Int, textColorRes: Int) {
        setText(labelResId)
        setTextColor(ContextCompat.getColor(MyApplication.getInstance(), textColorRes))
    }

    /**
     * Recycles the TypedArray it is given, so callers must not use it afterwards. If any getter
     * throws, the reads after it are skipped and the fields already set keep their new values. The
     * redraw always passes notClipping as true.
     */
    fun readAttributes(typedArray: TypedArray) {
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
            disabledColor = typedArray.getColor(StyleableAttrs.DisabledColor, disabledColor)
            backgroundResource = typedArray.getResourceId(
                StyleableAttrs.BackgroundResource, backgroundResource
            )
        } catch (ignored: Throwable) {
        }
        typedArray.recycle()
        if (backgroundEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, cornerRadius,
                /* notClipping = */ true, shadowGravity, backgroundColor, borderColor, borderWidth,
                rippleColor, backgroundResource
            )
        }
    }

    /**
     * Passes 0 for both the default style attribute and the default style resource, so values come
     * only from the XML attributes and the theme.
     */
    fun applyThemeAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, StyleableAttrs.CustomBackgroundViews,
            0, 0
        )
        readAttributes(typedArray)
    }

    /**
     * The new colours are stored before drawing, so later redraws from setEnabled or the other
     * setters keep them.
     */
    fun setColors(
        borderColorValue: Int, shadowColorValue: Int,
        backgroundColorValue: Int, rippleColorValue: Int
    ) {
        this.borderColor = borderColorValue
        this.shadowColor = shadowColorValue
        this.backgroundColor = backgroundColorValue
        this.rippleColor = rippleColorValue
        if (backgroundEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColorValue, elevation, cornerRadius,
                /* notClipping = */ true, shadowGravity, backgroundColorValue, borderColorValue, borderWidth,
                rippleColorValue, backgroundResource
            )
        }
    }

    /**
     * Takes resource ids rather than resolved values and does not store them. It also draws
     * whether or not backgroundEnabled is set, so the next redraw from the stored fields returns
     * to the earlier look.
     */
    fun setShadowStyle(
        shadowColorRes: Int, cornerRadiusRes: Int, elevationRes: Int,
        shadowGravity: Int, backgroundColorRes: Int, borderColorRes: Int,
        borderWidthRes: Int
    ) {
        CustomBackgroundDrawer.drawBackgroundNoClip(
            this, shadowColorRes, cornerRadiusRes, elevationRes,
            /* notClipping = */ false, shadowGravity, backgroundColorRes, borderColorRes,
            borderWidthRes, rippleResource, backgroundResource
        )
    }

    /**
     * Every enable change goes through the custom background path with changeCustomBackground set
     * to true.
     */
    override fun setEnabled(enabled: Boolean) {
        setEnabledState(enabled, true)
    }

    /**
     * With changeCustomBackground false, only the framework enabled state changes and the current
     * background is left alone. Disabled drawing uses a transparent shadow and disabledColor for
     * both fill and border.
     */
    fun setEnabledState(enabled: Boolean, changeCustomBackground: Boolean) {
        super.setEnabled(enabled)
        if (changeCustomBackground) {
            if (enabled) {
                CustomBackgroundDrawer.drawBackground(
                    this, shadowColor, elevation, cornerRadius,
                    /* notClipping = */ true, shadowGravity, backgroundColor, borderColor, borderWidth,
                    rippleColor, backgroundResource
                )
            } else {
                // Resolved lazily and only once. A DisabledColor attribute read earlier has
                // already replaced the marker, so the lookup is skipped.
                if (disabledColor == -1337) disabledColor = ContextCompat.getColor(
                    MyApplication.getInstance(), ColorStringIds.disabledBackground
                )
                CustomBackgroundDrawer.drawBackground(
                    this, Color.TRANSPARENT, elevation, cornerRadius, true,
                    shadowGravity, disabledColor, disabledColor, borderWidth, rippleColor,
                    backgroundResource
                )
            }
        }
    }

    /**
     * Read-only view of the shadow colour currently stored.
     */
    val cbShadowColor: Int
        get() = shadowColor

    fun setCbElevation(backgroundElevationValue: Float) {
        cornerRadius = backgroundElevationValue
        if (backgroundEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, backgroundElevationValue,
                /* notClipping = */ true, shadowGravity, backgroundColor, borderColor, borderWidth,
                rippleColor, backgroundResource
            )
        }
    }

    /**
     * Stored first so that later redraws from the stored fields keep it.
     */
    fun setCbRippleColor(rippleColorValue: Int) {
        this.rippleColor = rippleColorValue
        if (backgroundEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, cornerRadius,
                /* notClipping = */ true, shadowGravity, backgroundColor, borderColor, borderWidth,
                rippleColorValue, backgroundResource
            )
        }
    }

    /**
     * Gated on isEnabled, not backgroundEnabled. The sum is used only for this draw: with
     * cornerRadius 4 and an argument of 2, the draw gets 6 while the field stays 4, so the next
     * redraw drops the offset.
     */
    fun setCbTranslationZ(cbTranslationZ: Float) {
        if (isEnabled) {
            CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, cornerRadius + cbTranslationZ, true,
                shadowGravity, backgroundColor, borderColor, borderWidth, rippleColor,
                backgroundResource
            )
        }
    }
}
