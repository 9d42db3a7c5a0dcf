/*
 * ConstraintLayout whose drawn background can live on an extra child view rather than on itself.
 * When BackgroundEnabled is set, readAttributes builds an inner instance with addBackgroundView
 * false and copies every look field into it. It inserts the child first, stretched over the
 * padding with negative margins, and CustomBackgroundDrawer draws onto that child. The colour
 * setters keep the outer and inner fields in step and redraw whichever view carries the
 * background. Without BackgroundEnabled there is no child, and shadowResource may be set as a
 * plain background resource.
 */
package com.example.myapp.Shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import app.registration3.CustomBackgroundDrawer
import com.example.myapp.StyleableAttrs
import android.content.res.TypedArray

class CustomBackgroundConstraintLayout : ConstraintLayout {
    /**
     * The child that carries the drawn background. It is null when backgroundEnabled is false, and
     * always null in an inner instance, whose readAttributes does nothing.
     */
    private var backgroundLayout: CustomBackgroundConstraintLayout? = null
    private var backgroundEnabled = false
    private var elevation = 0f
    private var cornerRadius = 4f
    private var backgroundColor = Color.WHITE
    private var borderWidth = 0f
    private var borderColor = 0
    private var rippleColor = 0
    private var rippleResource = 0
    private var backgroundResource = 0
    private var shadowResource = 0
    /**
     * Passed to the drawer as its clipping flag. setUseNotClippingElevation keeps the outer and
     * inner values equal.
     */
    private var useNotClippingElevation = false
    private var shadowColor = Color.BLACK
    private var shadowGravity = Gravity.BOTTOM
    /**
     * Consulted only when backgroundEnabled is false, in updateBackground.
     */
    private var showBackground = true

    //Для вызова конструктора вложенного Constraint
    private var attributes: AttributeSet? = null
    private var defStyle = 0

    /**
     * For the inner instance, addBackgroundView is false. It then reads nothing itself, and its
     * fields are filled in by the outer instance right after construction.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        addBackgroundView: Boolean = true
    ) : super(context, attrs, defStyleAttr) {
        attributes = attrs
        defStyle = defStyleAttr
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, StyleableAttrs.CustomBackgroundViews,
            0, 0
        )
        readAttributes(typedArray, addBackgroundView)
    }

    /**
     * Passes true, so a style applied later also rebuilds the background child.
     */
    fun applyStyle(styleResId: Int) {
        val typedArray = context.obtainStyledAttributes(
            styleResId, StyleableAttrs.CustomBackgroundViews
        )
        readAttributes(typedArray, true)
    }

    /**
     * Each getter falls back to the current field, so a style sets only the attributes it
     * contains. When addBackgroundView is false, nothing is read or changed.
     */
    fun readAttributes(typedArray: TypedArray, addBackgroundView: Boolean) {
        //Тема
        if (addBackgroundView) {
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
                // Falls back to the backgroundResource just read. BackgroundResource set with no
                // ShadowResource gives both the same id.
                shadowResource = typedArray.getResourceId(StyleableAttrs.ShadowResource, backgroundResource)
                showBackground = typedArray.getBoolean(StyleableAttrs.ShowBackground, showBackground)
            } finally {
                typedArray.recycle()
            }
            // A style applied again replaces the background child that the one before added.
            backgroundLayout?.let { removeView(it) }
            backgroundLayout = null
            // Without BackgroundEnabled no child is made, and updateBackground takes its resource
            // branch.
            if (!backgroundEnabled) {
                updateBackground()
                return
            }

            //Вложенный Constraint
            val context = context
            val layout = CustomBackgroundConstraintLayout(context, attributes, defStyle, false)
            backgroundLayout = layout
            // Every look field is copied so that the child's own updateBackground draws the same
            // background. backgroundEnabled must be true here, or the child would take the
            // resource branch instead.
            layout.backgroundEnabled = backgroundEnabled
            layout.shadowColor = shadowColor
            layout.shadowGravity = shadowGravity
            layout.elevation = elevation
            layout.cornerRadius = cornerRadius
            layout.backgroundColor = backgroundColor
            layout.borderWidth = borderWidth
            layout.borderColor = borderColor
            layout.rippleColor = rippleColor
            layout.rippleResource = rippleResource
            layout.backgroundResource = backgroundResource
            layout.shadowResource = shadowResource
            layout.showBackground = showBackground
            layout.useNotClippingElevation = useNotClippingElevation

            //LayoutParams для отдельного задника
            val backParams = LayoutParams(0, 0)
            // 0 is ConstraintLayout's parent id. With a 0 by 0 size, these constraints stretch the
            // child to the parent's edges.
            backParams.topToTop = 0
            backParams.startToStart = 0
            backParams.endToEnd = 0
            backParams.bottomToBottom = 0
            // Negative margins equal to the padding pull the child over the padding area, so
            // paddingStart 16 gives marginStart -16. Padding is read only at this point.
            backParams.marginStart = -paddingStart
            backParams.marginEnd = -paddingEnd
            backParams.topMargin = -paddingTop
            backParams.bottomMargin = -paddingBottom
            backgroundLayout?.let {
                // Index 0 puts the background child first among the children, ahead of the content
                // views.
                addView(it, 0, backParams)
                backgroundLayout?.updateBackground()
            }
        }
    }

    // Обновление цветов для бордера и тени
    fun updateBorderShadowRipple(
        borderColorValue: Int, shadowColorValue: Int,
        rippleColorValue: Int
    ) {
        // backgroundColor is left unchanged. The child's copies are updated too, so a redraw on
        // either view uses the same values.
        this.borderColor = borderColorValue
        this.shadowColor = shadowColorValue
        this.rippleColor = rippleColorValue
        backgroundLayout?.let {
            it.borderColor = borderColorValue
            it.shadowColor = shadowColorValue
            it.rippleColor = rippleColorValue
        }
        if (backgroundLayout == null) updateBackground()
        else backgroundLayout?.updateBackground()
    }

    /**
     * Same as updateBorderShadowRipple, but the fill colour changes as well.
     */
    fun updateColorsWithBackground(
        backgroundColorValue: Int, borderColorValue: Int, shadowColorValue: Int,
        rippleColorValue: Int
    ) {
        this.backgroundColor = backgroundColorValue
        this.borderColor = borderColorValue
        this.shadowColor = shadowColorValue
        this.rippleColor = rippleColorValue
        backgroundLayout?.let {
            it.backgroundColor = backgroundColorValue
            it.borderColor = borderColorValue
            it.shadowColor = shadowColorValue
            it.rippleColor = rippleColorValue
        }
        if (backgroundLayout == null) updateBackground()
        else backgroundLayout?.updateBackground()
    }

    /**
     * With a child present, the drawing goes onto the child using this view's fields, which the
     * setters keep equal to the child's. Without BackgroundEnabled, the background is replaced
     * only when showBackground is true and shadowResource is non-zero; otherwise it is left as it
     * is.
     */
    fun updateBackground() {
        if (backgroundEnabled) {
            if (backgroundLayout == null) CustomBackgroundDrawer.drawBackground(
                this, shadowColor, elevation, cornerRadius,
                useNotClippingElevation, shadowGravity, backgroundColor, borderColor, borderWidth,
                rippleColor, backgroundResource
            )
            else CustomBackgroundDrawer.drawBackground(
                backgroundLayout!!, shadowColor, elevation,
                cornerRadius, useNotClippingElevation, shadowGravity, backgroundColor,
                borderColor, borderWidth, rippleColor, backgroundResource
            )
        } else {
            if (showBackground) {
                if (shadowResource != 0) setBackgroundResource(shadowResource)
            }
        }
    }

    /**
     * Acts only when a background child exists. The resource ids are passed straight to the drawer
     * and not stored.
     */
    fun updateShadowStyle(
        shadowColorRes: Int, cornerRadiusRes: Int, elevationRes: Int,
        shadowGravity: Int, backgroundColorRes: Int, borderColorRes: Int,
        borderWidthRes: Int
    ) {
        backgroundLayout?.let {
            CustomBackgroundDrawer.drawBackgroundNoClip(
                it, shadowColorRes, cornerRadiusRes, elevationRes,
                useNotClippingElevation, shadowGravity, backgroundColorRes, borderColorRes,
                borderWidthRes, rippleResource, backgroundResource
            )
        }
    }

    /**
     * Clears the child's background after setting this view's own. In the child, backgroundLayout
     * is null, so this override does not recurse.
     */
    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        backgroundLayout?.let {
            it.setBackgroundResource(0)
        }
    }

    /**
     * Only stores and passes on the flag. It takes effect at the next updateBackground.
     */
    fun setUseNotClippingElevation(useNotClippingElevation: Boolean) {
        this.useNotClippingElevation = useNotClippingElevation
        backgroundLayout?.setUseNotClippingElevation(useNotClippingElevation)
    }

    val customBackgroundElevation: Float
        get() = cornerRadius
}
