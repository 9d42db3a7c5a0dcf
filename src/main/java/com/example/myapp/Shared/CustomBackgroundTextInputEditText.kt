/*
 * Builds the edit text's background by reading the CustomBackgroundViews attributes into private
 * fields and passing them to CustomBackgroundDrawer. The constructors call readThemeAttributes,
 * which resolves the XML attrs against the theme, and loadStyle does the same from a style
 * resource id; both hand the TypedArray to readAttributes, which stores the values and draws only
 * if customBackgroundEnabled is then true. applyBorderColor and setCbBorderColor redraw with a new
 * border color without storing it, and applyShadow passes its ids to drawBackgroundNoClip.
 */
package com.example.myapp.Shared

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.registration3.CustomBackgroundDrawer
import com.example.myapp.MyApplication
import com.example.myapp.StyleableAttrs
import com.google.android.material.R
import com.google.android.material.textfield.TextInputEditText

/**
 * Edit text whose background CustomBackgroundDrawer draws from the CustomBackgroundViews attributes. It is
 * drawn from XML only when customBackgroundEnabled is true.
 */
class CustomBackgroundTextInputEditText : TextInputEditText {

    /**
     * Checked only in readAttributes; applyBorderColor, applyShadow and setCbBorderColor draw
     * whether or not it is set.
     */
    private var customBackgroundEnabled = false

    private var backgroundColor = Color.WHITE
    private var disabledColor = Color.WHITE

    private var shadowColor = Color.BLACK
    private var shadowGravity = Gravity.BOTTOM

    private var cornerRadius = 0f
    /**
     * Used as given when no attribute supplies an elevation, while values read through
     * getDimension are already in pixels.
     */
    private var elevation = 4f
    private var borderWidth = 0f
    private var borderColor = 0
    private var textColor = 0
    /**
     * Resource id form of the textColor attribute, left at its previous value (0 at first) when
     * the attribute is a literal color; only applyShadow reads it.
     */
    private var textColorResId = 0
    private var backgroundResId = 0

    fun loadStyle(style: Int, textColorRes: Int) {
        // The text color is set before the style is read. The style's own textColor is only passed
        // on to CustomBackgroundDrawer (in its ripple slot) and is not applied here.
        this.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), textColorRes))
        // A style resource id is read directly, without the XML attrs of this view.
        val typedArray = context.obtainStyledAttributes(style, StyleableAttrs.CustomBackgroundViews)
        readAttributes(typedArray)
    }

    @SuppressLint("CustomViewStyleable", " Recycle")
    fun readAttributes(typedArray: TypedArray) {
        // Each read uses the current field as its default, so a later call such as loadStyle only
        // overrides the attributes that array defines. If a read throws, fields read before it
        // keep their new values and the rest keep their old ones.
        try {
            customBackgroundEnabled = typedArray.getBoolean(StyleableAttrs.CustomBackgroundViews_customBackgroundEnabled, customBackgroundEnabled)

            shadowColor = typedArray.getColor(StyleableAttrs.CustomBackgroundViews_shadowColor, shadowColor)
            shadowGravity = typedArray.getInteger(StyleableAttrs.CustomBackgroundViews_shadowGravity, shadowGravity)

            cornerRadius = typedArray.getDimension(StyleableAttrs.CustomBackgroundViews_cornerRadius, cornerRadius)
            elevation = typedArray.getDimension(StyleableAttrs.CustomBackgroundViews_elevation, elevation)
            backgroundColor = typedArray.getColor(StyleableAttrs.CustomBackgroundViews_backgroundColor, backgroundColor)

            borderWidth = typedArray.getDimension(StyleableAttrs.CustomBackgroundViews_borderWidth, borderWidth)
            borderColor = typedArray.getColor(StyleableAttrs.CustomBackgroundViews_borderColor, borderColor)

            textColor = typedArray.getColor(StyleableAttrs.CustomBackgroundViews_textColor, textColor)
            textColorResId = typedArray.getResourceId( StyleableAttrs.CustomBackgroundViews_textColor, textColorResId)

            backgroundResId = typedArray.getResourceId( StyleableAttrs.CustomBackgroundViews_background, backgroundResId)

        } catch (ignored: Throwable) {
        }

        // Always at the end
        typedArray.recycle()

        if(customBackgroundEnabled) CustomBackgroundDrawer.drawBackground(this, shadowColor, elevation, cornerRadius, false, shadowGravity, backgroundColor, borderColor, borderWidth, textColor, backgroundResId)
    }

    @SuppressLint("CustomViewStyleable")
    fun readThemeAttributes(attrs: AttributeSet?) {
        // With defStyleAttr and defStyleRes both 0, the editTextStyle passed to the constructor
        // does not supply these attributes.
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.CustomBackgroundViews, 0, 0)
        readAttributes(typedArray)
    }

    fun applyBorderColor(borderColorResId: Int, shadowColorResId: Int) {
        // The colors apply to this draw only: borderColor and shadowColor stay unchanged, so a
        // later readAttributes draw uses the stored ones again.
        val color = ContextCompat.getColor(MyApplication.getInstance(), borderColorResId)
        CustomBackgroundDrawer.drawBackground(this, ContextCompat.getColor(MyApplication.getInstance(), shadowColorResId), elevation, cornerRadius, false, shadowGravity, backgroundColor, color, borderWidth, textColor, backgroundResId)
    }

    fun applyShadow(shadowColorResId: Int, cornerRadiusR: Int, elevationR: Int, shadowGravityR: Int, backgroundColorR: Int, borderColorR: Int, borderWidthR: Int) {
        // The ids are forwarded as given, plus the stored textColorResId and backgroundResId;
        // nothing is stored on this view.
        CustomBackgroundDrawer.drawBackgroundNoClip(this, shadowColorResId, cornerRadiusR, elevationR, false, shadowGravityR, backgroundColorR, borderColorR, borderWidthR, textColorResId, backgroundResId)
    }

    fun setCbBorderColor(@ColorRes colorRes: Int) {
        // Like applyBorderColor but keeps the stored shadow color, and the new border color is
        // likewise not stored.
        val color = ContextCompat.getColor(MyApplication.getInstance(), colorRes)
        CustomBackgroundDrawer.drawBackground(this, shadowColor, elevation, cornerRadius, false, shadowGravity, backgroundColor, color, borderWidth, textColor, backgroundResId)
    }

    @SuppressLint("PrivateResource")
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.editTextStyle)

    @SuppressLint("PrivateResource")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Runs after the superclass constructor, so the view is constructed before any drawing.
        readThemeAttributes(attrs)
    }

}
