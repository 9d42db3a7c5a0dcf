/*
 * Reads the CustomBackgroundViews attributes as CustomBackgroundTextInputEditText does and also
 * redraws the background when the enabled state changes. setEnabled goes through
 * updateEnabledState, which draws the stored colors when enabling and one disabled color in the
 * shadow, background and border slots when disabling. cbElevation stores a new elevation and
 * redraws if the custom background is enabled, while cbTranslationZ adds an amount to elevation
 * for a single draw. cbColor and cbShadowColor expose the stored colors.
 */
package com.example.myapp.Shared

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.registration3.CustomBackgroundDrawer
import com.example.myapp.ColorStringIds
import com.example.myapp.MyApplication
import com.example.myapp.StyleableAttrs

/**
 * Text view with a CustomBackgroundDrawer background that is redrawn when the enabled state changes.
 */
class CustomBackgroundTextView : AppCompatTextView {

    private var customBackgroundEnabled = false

    private var backgroundColor = Color.WHITE
    /**
     * Also marks the disabled color as not yet loaded: while it equals Color.WHITE, the next
     * disable fetches it from resources.
     */
    private var disabledColor = Color.WHITE

    private var shadowColor = Color.BLACK
    private var shadowGravity = Gravity.BOTTOM

    private var cornerRadius = 0f
    private var elevation = 4f
    private var borderWidth = 0f
    private var borderColor = 0
    private var textColor = 0
    private var textColorResId = 0
    private var backgroundResId = 0

    @SuppressLint("CustomViewStyleable", " Recycle")
    fun readAttributes(typedArray: TypedArray) {
        // Each read keeps the current field as default, so only attributes present in this array
        // change; a throw leaves earlier reads applied and later fields untouched.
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
        // defStyleAttr and defStyleRes are 0, so the constructor's defStyleAttr does not feed
        // these attributes.
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.CustomBackgroundViews, 0, 0)
        readAttributes(typedArray)
    }

    /**
     * Every enabled change redraws the background, even when customBackgroundEnabled is false.
     */
    override fun setEnabled(enabled: Boolean) {
        updateEnabledState(enabled, true)
    }

    /**
     * With changeCustomBackground false only the enabled flag changes and the current background
     * is left as drawn.
     */
    fun updateEnabledState(enabled: Boolean, changeCustomBackground: Boolean) {
        super.setEnabled(enabled)
        if(changeCustomBackground) {
            if(enabled) {
                CustomBackgroundDrawer.drawBackground(this, shadowColor, elevation, cornerRadius, false, shadowGravity, backgroundColor, borderColor, borderWidth, textColor, backgroundResId)
            } else {
                // Loaded once; after that the stored color is reused unless the resource color is
                // itself white, in which case it is fetched again.
                if(disabledColor == Color.WHITE)
                    disabledColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.dialog_button_round_rect_back_disabled)
                // The same color goes to the shadow, background and border slots, so the stored
                // shadowColor, backgroundColor and borderColor are not used while disabled.
                CustomBackgroundDrawer.drawBackground(this, disabledColor, elevation, cornerRadius, false, shadowGravity, disabledColor, disabledColor, borderWidth, textColor, backgroundResId)
            }
        }
    }

    /**
     * Setting stores the value, so later enabled draws and cbTranslationZ use it as their base.
     */
    var cbElevation: Float
        get() = elevation
        set(backgroundElevationValue) {
            elevation = backgroundElevationValue
            if(customBackgroundEnabled) CustomBackgroundDrawer.drawBackground(this, shadowColor, elevation, cornerRadius, false, shadowGravity, backgroundColor, borderColor, borderWidth, textColor, backgroundResId)
        }

    /**
     * Nothing is stored and the getter always returns 0, so each set draws elevation plus the
     * given amount; e.g. elevation 4 and a set of 2 draws with 6, and a set of 0 restores 4.
     * Ignored while disabled so the disabled background stays.
     */
    var cbTranslationZ: Float
        get() = 0.0f
        set(cbTranslationZ) {
            if(!isEnabled) return
            CustomBackgroundDrawer.drawBackground(this, shadowColor, elevation+cbTranslationZ, cornerRadius, false, shadowGravity, backgroundColor, borderColor, borderWidth, textColor, backgroundResId)
        }

    val cbColor: Int
        get() = backgroundColor

    val cbShadowColor: Int
        get() = shadowColor

    /**
     * Passes 0 as defStyleAttr, so no default text view style attribute applies.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readThemeAttributes(attrs)
    }
}
