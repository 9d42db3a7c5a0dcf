/*
 * Draws a four-part preference donut at the bottom of the view and lets the user drag a key's
 * label onto one of its arcs to set that key's preference. selectPreference or setPreferences
 * fills selectedKeys, and only the first entry is drawn and reported; onSizeChanged derives the
 * square and ring radii that onDraw and the touch handling read. While dragging, onTouchEvent
 * moves lastValidTouchXY, and onDraw turns that position into a zone (0 for the hole, 1 to 4 for
 * the LIKE, UNASSIGNED, DISLIKE and MAYBE arcs), colours the label and buzzes on each zone change.
 * On release onTouchEvent reads the zone left by the last draw: zone 0 springs the label back to
 * the centre, and any other zone reports the matching identifier through the Callback and plays
 * the fade-and-grow dismiss animation. A short tap above the square reports a dismiss instead.
 */
package com.example.myapp.Shared

import android.animation.AnimatorSet
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import app.labels.IdentifierLabels
import app.util.Logger

import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier
import com.example.myapp.R

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class PreferencesDonutSelector : View {
    /**
     * Receives the outcome of a gesture; both methods are called from onTouchEvent on ACTION_UP.
     */
    interface Callback {
        /**
         * Called once per drop on an arc, with selectedKeys[0] and the identifier of zones 1 to 4
         * (LIKE, UNASSIGNED, DISLIKE, MAYBE); this class never passes null.
         */
        fun onPreferenceChanged(key: String, identifier: PreferenceIdentifier?)
        /**
         * Called when a touch starts and ends above the square without moving more than touchSlop
         * on either axis in between.
         */
        fun onDismiss()
    }
    /**
     * Keys whose labels can be shown. Only index 0 is drawn and passed to onPreferenceChanged, and
     * a drag can start only when the list is non-empty.
     */
    internal val selectedKeys = ArrayList<String>()
    /**
     * Only read in onDraw, to colour the label while it sits in the inner hole (zone 0).
     */
    private var selectedIdentifier = PreferenceIdentifier.UNASSIGNED
    /**
     * True from an ACTION_DOWN inside the square until ACTION_UP or ACTION_CANCEL; while true the
     * label is lifted 60dp above the finger and a release counts as a drop.
     */
    private var dragging: Boolean = false
    /**
     * Armed by an ACTION_DOWN above the square and cleared once the pointer strays past touchSlop,
     * so coming back within range does not revive the tap.
     */
    private var tapPending: Boolean = false
    /**
     * 100dp converted with the system density, e.g. 200 px at density 2.0; compared per axis, not
     * as a distance.
     */
    private val touchSlop = (100 * Resources.getSystem().displayMetrics.density).toInt()
    /**
     * Zone of the last drawn frame: 0 is the hole, 1 LIKE (right arc), 2 UNASSIGNED (bottom), 3
     * DISLIKE (left) and 4 MAYBE (top). Only onDraw and reset write it; the arc alpha and the
     * ACTION_UP drop read it.
     */
    private var lastZone: Int = 0
    // Callbacks.
    internal var callback: Callback? = null
    /**
     * Height of the view.
     */
    private var viewHeight: Int = 0

    /**
     * Width of the view.
     */
    private var viewWidth: Int = 0

    /**
     * Size of the square within the view in which the rings are presented.
     */
    private var squareSize: Int = 0 // In pixels.

    /**
     * Width of the square (should be the same as the view width).
     */
    private var squareWidth: Int = 0 // In pixels.

    /**
     * The top of the square within the view.
     */
    private var squareTop: Int = 0 // In pixels.

    /**
     * Content size of the square, without padding.
     */
    private var contentSize: Float = 0.0f

    /**
     * Ring thickness: a quarter of contentSize, also used as the shadow circle's stroke width.
     */
    private var strokeWidth: Float = 0.0f // In pixels.
    /**
     * Blur radius of the ring shadow; it is also subtracted from ringRadius so the blur stays
     * inside contentSize.
     */
    private var shadowRadius: Int = 0 // In pixels.

    /**
     * Radius of the ring's centre line.
     */
    private var ringRadius: Float = 0f
    /**
     * Radius of ring's inner arc.
     */
    private var innerRadius: Float = 0f
    /**
     * Radius of ring's outer arc.
     */
    private var outerRadius: Float = 0f

    /**
     * Constant values for padding on the vertical and horizontal axes - in pixels.
     */
    private val labelPaddingVertical: Int =
        (8 * Resources.getSystem().displayMetrics.density).toInt()
    /**
     * Added on each side of the text, so the background is the text width plus twice this value.
     */
    private val labelPaddingHorizontal: Int =
        (16 * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Fetch the corner radius for labels.
     */
    private val labelCornerRadius = resources.getDimensionPixelSize(R.dimen.task_description_label_margin_end)

    /**
     * Checked first in onTouchEvent; while true every event is consumed and ignored. Within this
     * class only reset() writes it, setting it to false.
     */
    internal var locked: Boolean = false // Locked state disables interaction with donut.
    /**
     * Retrieved colours for various preference identifiers.
     * UNASSIGNED is represented by neutralColor.
     */
    private val likeColor = resources.getColor(R.color.material_green_a700, null)
    /**
     * Each colour belongs to one zone (like 1, neutral 2, dislike 3, maybe 4) and is used both for
     * its arc and for the dragged label's background.
     */
    private val neutralColor = resources.getColor(
        R.color.material_grey_500,
        null
    )
    private val dislikeColor = resources.getColor(R.color.material_orange_a700, null)
    private val maybeColor = resources.getColor(R.color.material_blue_a700, null)

    /**
     * Rotation offset in degrees for the label hold animation.
     */
    private var preferenceItemHoldRotationDegreeValue: Float = 0f

    /**
     * Drop Preview opacity and size controls.
     */
    // Item dismiss animation values.
    private var previewScale = 1.0f
    /**
     * Alpha from 0 to 255 applied to the label background and text. The dismiss animation fades it
     * to 0 while previewScale grows to 12.
     */
    private var previewAlpha = 0xFF
    /**
     * Touch interaction measurements and bindings.
     */
    private var touchDownXY = floatArrayOf(-1f, -1f)
    /**
     * Point the label is drawn at. A value of -1 in either coordinate means unset, and onDraw then
     * moves it to the ring centre. Touch events and the rubber-band animators write it.
     */
    private var lastValidTouchXY = floatArrayOf(-1f, -1f)
    /**
     * Ring centre, filled in each time onDraw finds lastValidTouchXY unset; the end point of the
     * rubber-band return.
     */
    private var centerPositionXY = floatArrayOf(-1f, -1f)
    /**
     * Where the label was last drawn, including the text centring offset and the drag lift; the
     * start point of the rubber-band return.
     */
    private var labelPositionXY = floatArrayOf(-1f, -1f)

    /**
     * Drawing objects reused on every draw.
     */
    private var ringBounds = RectF()
    /**
     * Each path holds one 90° arc of the ring; all four are reset and rebuilt from ringBounds on
     * every draw.
     */
    private var topRightArc = Path()
    private var bottomRightArc = Path()
    private var bottomLeftArc = Path()
    private var topLeftArc = Path()
    private var textBounds = Rect()
    /**
     * Starts as the text bounds and is widened and padded in place into the label's rounded
     * background, centred on the origin.
     */
    private var labelBackground = RectF()

    /**
     * All Paint objects used in drawing. To allow them to be reused in the draw method, they are
     * initialized once in the constructor.
     */
    private var shadowPaint: Paint
    /**
     * Its colour and alpha change per arc within a single draw.
     */
    private var arcPaint: Paint
    private var textPaint: Paint
    /**
     * Its colour is chosen by the zone logic in onDraw and then reused, with previewAlpha applied,
     * for the label background.
     */
    private var fillPaint: Paint
    // Label-specific.
    private var labelTextPaint: Paint

    /**
     * All AnimatorSets used for drop preview positioning, animations.
     */
    private var rubberBandXAnimator: ValueAnimator
    private var rubberBandYAnimator: ValueAnimator
    /**
     * Plays both axis animators together over 100 ms with deceleration; ACTION_UP sets their
     * values just before starting.
     */
    private val rubberBandAnimatorSet: AnimatorSet
    private var holdRotationAnimator: ValueAnimator
    private var fadeAnimator: ValueAnimator
    private var scaleAnimator: ValueAnimator
    private val dismissAnimatorSet: AnimatorSet

    /**
     * Builds every paint and animator once, so onDraw allocates none of them; the three-argument
     * constructor repeats the same setup.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        shadowPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = Color.BLACK
            style = Paint.Style.STROKE
        }

        arcPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.STROKE
        }

        textPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = resources.getDimension(R.dimen.pip_resources_launcher_item_text_size)
            style = Paint.Style.FILL
        }

        fillPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.FILL
        }

        labelTextPaint = Paint().apply {
            color = Color.WHITE
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.CENTER
            textSize = resources.getDimension(R.dimen.pip_resources_launcher_label_text_size)
            style = Paint.Style.FILL
        }

        // Created from the initial -1 values; ACTION_UP replaces them with labelPositionXY to
        // centerPositionXY before starting. Each frame writes x back into lastValidTouchXY and
        // redraws, so onDraw re-evaluates the zone during the return.
        rubberBandXAnimator = ValueAnimator.ofFloat(lastValidTouchXY[0], lastValidTouchXY[0]).apply {
            addUpdateListener {
                lastValidTouchXY[0] = it.animatedValue as Float
                Logger.debug(
                    TAG,
                    "userPreferencesDebug: - preferenceItemRubberBandXAnimator() - lastValidTouchXY[0] = ${lastValidTouchXY[0]}"
                )
                invalidate()
            }
        }

        // Same as the x animator, for the y coordinate.
        rubberBandYAnimator = ValueAnimator.ofFloat(lastValidTouchXY[1], lastValidTouchXY[1]).apply {
            addUpdateListener {
                lastValidTouchXY[1] = it.animatedValue as Float
                Logger.debug(
                    TAG,
                    "userPreferencesDebug: - preferenceItemRubberBandYAnimator() - lastValidTouchXY[1] = ${lastValidTouchXY[1]}"
                )
                invalidate()
            }
        }

        rubberBandAnimatorSet = AnimatorSet().apply {
            duration = 100
            interpolator = DecelerateInterpolator()
            playTogether(rubberBandXAnimator, rubberBandYAnimator)
            addListener(SelectorAnimationStateListener(this@PreferencesDonutSelector))
        }

        // Wiggles the label from 0 to +5°, back through 0 to -5° and to 0 again every 300 ms,
        // repeating until ACTION_UP or ACTION_CANCEL cancels it.
        holdRotationAnimator = ValueAnimator.ofFloat(0f, 5f, 0f, -5f, 0f).apply {
            duration = 300
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                preferenceItemHoldRotationDegreeValue = it.animatedValue as Float
                Logger.debug(
                    TAG,
                    "userPreferencesDebug: preferenceItemHoldRotationAnimator() - preferenceItemHoldRotationDegreeValue = $preferenceItemHoldRotationDegreeValue"
                )
                invalidate()
            }
        }

        // Alpha from 255 down to 0, using the set's 1000 ms duration and linear interpolator.
        fadeAnimator = ValueAnimator.ofInt(0xff, 0x0).apply {
            addUpdateListener {
                previewAlpha = it.animatedValue as Int
                invalidate()
            }
        }

        // Scales from 1 to 12 about the label's centre, so the label grows out of view as it
        // fades.
        scaleAnimator = ValueAnimator.ofFloat(1f, 12f).apply {
            addUpdateListener {
                previewScale = it.animatedValue as Float
                invalidate()
            }
        }

        // Runs the fade and the scale together over 1000 ms after a drop on any arc; reset() sets
        // previewAlpha and previewScale back to 255 and 1.
        dismissAnimatorSet = AnimatorSet().apply {
            duration = 1000
            interpolator = LinearInterpolator()
            playTogether(fadeAnimator, scaleAnimator)
            addListener(DonutQueueAnimatorListener(this@PreferencesDonutSelector))
        }

        // Each call replaces the previous layer paint, so the view ends with a hardware layer
        // whose paint is labelTextPaint.
        setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, arcPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, textPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, fillPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, labelTextPaint)
    }

    /**
     * Same setup as the two-argument constructor; a change to one must be copied to the other.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        shadowPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = Color.BLACK
            style = Paint.Style.STROKE
        }

        arcPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.STROKE
        }

        textPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = resources.getDimension(R.dimen.pip_resources_launcher_item_text_size)
            style = Paint.Style.FILL
        }

        fillPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.FILL
        }

        labelTextPaint = Paint().apply {
            color = Color.WHITE
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.CENTER
            textSize = resources.getDimension(R.dimen.pip_resources_launcher_label_text_size)
            style = Paint.Style.FILL
        }

        rubberBandXAnimator = ValueAnimator.ofFloat(lastValidTouchXY[0], lastValidTouchXY[0]).apply {
            addUpdateListener {
                lastValidTouchXY[0] = it.animatedValue as Float
                Logger.debug(
                    TAG,
                    "userPreferencesDebug: - preferenceItemRubberBandXAnimator() - lastValidTouchXY[0] = ${lastValidTouchXY[0]}"
                )
                invalidate()
            }
        }

        rubberBandYAnimator = ValueAnimator.ofFloat(lastValidTouchXY[1], lastValidTouchXY[1]).apply {
            addUpdateListener {
                lastValidTouchXY[1] = it.animatedValue as Float
                Logger.debug(
                    TAG,
                    "userPreferencesDebug: - preferenceItemRubberBandYAnimator() - lastValidTouchXY[1] = ${lastValidTouchXY[1]}"
                )
                invalidate()
            }
        }

        rubberBandAnimatorSet = AnimatorSet().apply {
            duration = 100
            interpolator = DecelerateInterpolator()
            playTogether(rubberBandXAnimator, rubberBandYAnimator)
            addListener(SelectorAnimationStateListener(this@PreferencesDonutSelector))
        }

        holdRotationAnimator = ValueAnimator.ofFloat(0f, 5f, 0f, -5f, 0f).apply {
            duration = 300
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                preferenceItemHoldRotationDegreeValue = it.animatedValue as Float
                Logger.debug(
                    TAG,
                    "userPreferencesDebug: preferenceItemHoldRotationAnimator() - preferenceItemHoldRotationDegreeValue = $preferenceItemHoldRotationDegreeValue"
                )
                invalidate()
            }
        }

        fadeAnimator = ValueAnimator.ofInt(0xff, 0x0).apply {
            addUpdateListener {
                previewAlpha = it.animatedValue as Int
                invalidate()
            }
        }

        scaleAnimator = ValueAnimator.ofFloat(1f, 12f).apply {
            addUpdateListener {
                previewScale = it.animatedValue as Float
                invalidate()
            }
        }

        dismissAnimatorSet = AnimatorSet().apply {
            duration = 1000
            interpolator = LinearInterpolator()
            playTogether(fadeAnimator, scaleAnimator)
            addListener(DonutQueueAnimatorListener(this@PreferencesDonutSelector))
        }

        setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, arcPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, textPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, fillPaint)
        setLayerType(View.LAYER_TYPE_HARDWARE, labelTextPaint)
    }

    /**
     * Clears touch, animation and zone state.
     */
    fun reset() {
        // Leaves selectedKeys, selectedIdentifier and any running animator alone and does not
        // invalidate; selectPreference and setPreferences call it first.
        locked = false
        dragging = false
        tapPending = false
        preferenceItemHoldRotationDegreeValue = 0f
        previewAlpha = 0xff
        previewScale = 1.0f
        touchDownXY[0] = -1f
        touchDownXY[1] = -1f
        // One cleared coordinate is enough for onDraw to recentre the label.
        lastValidTouchXY[1] = -1f
        lastValidTouchXY[1] = -1f
        // Back to the hole, so no arc is highlighted and entering any arc next triggers haptic
        // feedback.
        lastZone = 0
    }

    /**
     * Shows a single preference key with its current state. Keys without a label are ignored.
     */
    fun selectPreference(
            selectedPreferenceKey: String,
            selectedPreferenceStateIdentifier: PreferenceIdentifier
    ) {
        // Runs before the label check, so even an ignored key clears the touch and animation
        // state.
        reset()
        // An unlabelled key returns here with selectedKeys and selectedIdentifier unchanged.
        if (IdentifierLabels.tagLabel(selectedPreferenceKey) == null
            || IdentifierLabels.tagLabel(selectedPreferenceKey).isEmpty()
        ) {
            return
        }

        // Clear, then update the array for the current k/v pair.
        selectedKeys.clear()
        // The list now holds just this key, so any keys queued earlier by setPreferences are
        // dropped.
        selectedKeys.add(selectedPreferenceKey)

        // Decides the label colour in the hole until the next selectPreference or setPreferences.
        selectedIdentifier = selectedPreferenceStateIdentifier
        invalidate()
    }

    /**
     * Overridden view methods for draw requests / layout changes / touch interaction.
     */
    override fun onDraw(canvas: Canvas) {
        // 1. Define shadow attributes applied to stroke objects.
        shadowPaint.setShadowLayer(
            shadowRadius.toFloat(), 0f, 0f,
            resources.getColor(R.color.pip_shadow, null)
        )
        // Both are set on every draw because onSizeChanged can change strokeWidth and
        // shadowRadius.
        shadowPaint.strokeWidth = strokeWidth

        // Drawn before the arcs with the same radius and width, so the shadow lies underneath
        // them.
        canvas.drawCircle(
                (viewWidth / 2).toFloat(),
                // Centre of the square, not of the view.
                (squareTop + squareSize / 2).toFloat(),
                ringRadius,
                shadowPaint
            )

        // Without a touch position the label sits in the centre.
        if (lastValidTouchXY[0] == -1f || lastValidTouchXY[1] == -1f) {
            // Writing the centre here is what gives an idle label zone 0 below; centerPositionXY
            // is set at the same time for the rubber-band return.
            lastValidTouchXY[0] = (viewWidth / 2).toFloat()
            lastValidTouchXY[1] = (squareTop + squareSize / 2).toFloat()
            centerPositionXY[0] = (viewWidth / 2).toFloat()
            centerPositionXY[1] = (squareTop + squareSize / 2).toFloat()
        }

        // Distance from the touch to the centre.
        val pentagonRadius: Float =
                kotlin.math.sqrt(
                        ((lastValidTouchXY[0] - (viewWidth / 2))
                                .toDouble().pow(2.0)).toFloat() +
                                ((lastValidTouchXY[1] - (squareTop + (squareSize / 2)))
                                        .toDouble().pow(2.0)).toFloat()
                ).toDouble().toFloat()
        // Check if location within inner ring:
        // if sqrt((x1-x0)^2 + (y1-y0)^2) < R, then touch is within the inner circle.
        if (((lastValidTouchXY[0] - (viewWidth / 2))
                        .toDouble()
                        .pow(2.0)).toFloat() + ((lastValidTouchXY[1] - (squareTop + (squareSize / 2)))
                        .toDouble()
                        .pow(2.0)).toFloat() < innerRadius
                .toDouble()
                .pow(2.0).toFloat()
        ) {
            // Squared distances are compared, so no square root is needed. With a 400 px wide view
            // and shadowRadius 10, innerRadius is 90, so a touch 80 px from the centre lands here.
            // In every branch haptic feedback fires only when the zone differs from the last
            // frame's, so staying in one zone buzzes once.
            if (lastZone != 0) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                lastZone = 0
            }
            when (selectedIdentifier) {
                PreferenceIdentifier.MAYBE -> {
                    fillPaint.setColor(maybeColor) // Inside the donut - MAYBE.
                }
                PreferenceIdentifier.LIKE -> {
                    fillPaint.setColor(likeColor) // Inside the donut - LIKE.
                }
                PreferenceIdentifier.DISLIKE -> {
                    fillPaint.setColor(dislikeColor) // Inside the donut - DISLIKE.
                }
                else -> fillPaint.setColor(neutralColor) // Inside the donut - unassigned.
            }
        } else if (lastValidTouchXY[0] > (viewWidth / 2).toFloat()
                && lastValidTouchXY[1] < (squareTop + (squareSize / 2)).toFloat()
        ) {
            // Top right quadrant; angle in degrees at the centre.
            val angleRad: Double =
                    kotlin.math.acos(
                        ((sqrt(
                                ((lastValidTouchXY[0] - ((viewWidth / 2) + outerRadius))
                                        .toDouble()
                                        .pow(2.0)).toFloat() + ((lastValidTouchXY[1]
                                        - (squareTop + (squareSize / 2)))
                                        .toDouble()
                                        .pow(2.0)).toFloat()
                        ).toDouble()
                                .pow(2.0).toFloat() - (pentagonRadius.toDouble().pow(2.0)).toFloat()
                                - (outerRadius.toDouble().pow(2.0)).toFloat()
                                )
                                / (-2 * pentagonRadius * outerRadius)
                        ).toDouble()
                    ).toFloat() * 180 / Math.PI
            // The angle is in degrees. The law of cosines on the triangle formed by the centre,
            // the touch and the point outerRadius to the right of the centre gives the angle from
            // the 3 o'clock direction. Example with the centre at (200, 400): a touch at (250,
            // 250) is 158 px away at about 72°, so zone 4; at (350, 350) it is about 18°, so zone
            // 1.
            if (angleRad > 45.0) {
                if (lastZone != 4) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 4
                }
                fillPaint.setColor(maybeColor)
            } else {
                if (lastZone != 1) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 1
                }
                fillPaint.setColor(likeColor)
            }
        } else if (lastValidTouchXY[0] > (viewWidth / 2).toFloat()
                && lastValidTouchXY[1] > (squareTop + (squareSize / 2)).toFloat()
        ) {
            // Bottom right quadrant.
            val angleRad: Double =
                    kotlin.math.acos(
                        ((sqrt(
                                ((lastValidTouchXY[0] - ((viewWidth / 2)))
                                        .toDouble()
                                        .pow(2.0)).toFloat() + ((lastValidTouchXY[1]
                                        - (squareTop + (squareSize / 2) + (outerRadius)))
                                        .toDouble()
                                        .pow(2.0)).toFloat()
                        ).toDouble()
                                .pow(2.0).toFloat() - (pentagonRadius.toDouble().pow(2.0)).toFloat()
                                - (outerRadius.toDouble().pow(2.0).toFloat())
                                )
                                / (-2 * pentagonRadius * outerRadius)
                        ).toDouble()
                    ).toFloat() * 180 / Math.PI
            // Here the reference point is outerRadius below the centre, so the angle is measured
            // from 6 o'clock; more than 45° means the touch is nearer the right arc, zone 1.
            if (angleRad > 45.0) {
                if (lastZone != 1) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 1
                }
                fillPaint.setColor(likeColor)
            } else {
                if (lastZone != 2) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 2
                }
                fillPaint.setColor(neutralColor)
            }
        } else if (lastValidTouchXY[0] < (viewWidth / 2).toFloat()
                && lastValidTouchXY[1] > (squareTop + (squareSize / 2)).toFloat()
        ) {
            // Bottom left quadrant.
            val angleRad: Double =
                    kotlin.math.acos(
                        ((sqrt(
                                ((lastValidTouchXY[0] - ((viewWidth / 2) - outerRadius))
                                        .toDouble()
                                        .pow(2.0)).toFloat() + ((lastValidTouchXY[1]
                                        - (squareTop + (squareSize / 2)))
                                        .toDouble()
                                        .pow(2.0)).toFloat()
                        ).toDouble()
                                .pow(2.0).toFloat() - (pentagonRadius.toDouble().pow(2.0)).toFloat()
                                - (outerRadius.toDouble().pow(2.0).toFloat())
                                )
                                / (-2 * pentagonRadius * outerRadius)
                        ).toDouble()
                    ).toFloat() * 180 / Math.PI
            // Measured from 9 o'clock (reference point outerRadius left of the centre); more than
            // 45° means the touch is nearer the bottom arc, zone 2.
            if (angleRad > 45.0) {
                if (lastZone != 2) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 2
                }
                fillPaint.setColor(neutralColor)
            } else {
                if (lastZone != 3) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 3

                }
                fillPaint.setColor(dislikeColor)
            }

        } else if (lastValidTouchXY[0] < (viewWidth / 2).toFloat()
                && lastValidTouchXY[1] < (squareTop + (squareSize / 2)).toFloat()
        ) {
            // Top left quadrant.
            val angleRad: Double =
                    kotlin.math.acos(
                        ((sqrt(
                                ((lastValidTouchXY[0] - ((viewWidth / 2)))
                                        .toDouble()
                                        .pow(2.0)).toFloat() + ((lastValidTouchXY[1]
                                        - (squareTop + (squareSize / 2) - (outerRadius)))
                                        .toDouble()
                                        .pow(2.0)).toFloat()
                        ).toDouble()
                                .pow(2.0).toFloat() - (pentagonRadius.toDouble().pow(2.0)).toFloat()
                                - (outerRadius.toDouble().pow(2.0).toFloat())
                                )
                                / (-2 * pentagonRadius * outerRadius)
                        ).toDouble()
                    ).toFloat() * 180 / Math.PI

            // Measured from 12 o'clock; more than 45° means the touch is nearer the left arc, zone
            // 3.
            if (angleRad > 45.0) {
                if (lastZone != 3) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 3
                }
                fillPaint.setColor(dislikeColor)
            } else {
                if (lastZone != 4) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 4
                }
                fillPaint.setColor(maybeColor)
            }
        } else if (lastValidTouchXY[0] > (viewWidth / 2).toFloat()) {
            // Level with the centre, right of it.
            if (lastZone != 1) {
                // The quadrant tests use strict comparisons, so a point exactly on the horizontal
                // line through the centre reaches these last branches.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                lastZone = 1
            }
            fillPaint.setColor(likeColor)
        } else if (lastValidTouchXY[0] < (viewWidth / 2).toFloat()) {
            // Level with the centre, left of it.
            if (lastZone != 3) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                lastZone = 3
            }
            fillPaint.setColor(dislikeColor)
        } else {
            // Only a point exactly above or below the centre gets here; a point at the centre
            // itself is normally caught by the hole test.
            if (lastValidTouchXY[1] < squareTop + (squareSize / 2)) {
                // Directly above the centre.
                if (lastZone != 4) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 4
                }
                fillPaint.setColor(maybeColor)
            }else {
                // Directly below the centre.
                if (lastZone != 2) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    lastZone = 2
                }
                fillPaint.setColor(neutralColor)
            }
        }
        // Bounds of the ring's centre line; stroking it with strokeWidth covers innerRadius to
        // outerRadius.
        ringBounds.left = (viewWidth / 2f) - ringRadius
        ringBounds.top = (squareTop + squareSize / 2f) - ringRadius
        ringBounds.right = (viewWidth / 2f) + ringRadius
        ringBounds.bottom = (squareTop + squareSize / 2f) + ringRadius
        // One quarter arc per preference state, rebuilt for the current bounds.
        topRightArc.reset()
        bottomRightArc.reset()
        bottomLeftArc.reset()
        topLeftArc.reset()
        // Angles run clockwise from 3 o'clock, so 315° to 45° is the right side, 45° to 135° the
        // bottom, 135° to 225° the left and 225° to 315° the top, matching zones 1 to 4.
        topRightArc.addArc(ringBounds, 315f, 90f)
        bottomRightArc.addArc(ringBounds, 45f, 90f)
        bottomLeftArc.addArc(ringBounds, 135f, 90f)
        topLeftArc.addArc(ringBounds, 225f, 90f)
        // Arcs outside the current zone are drawn 80% opaque.
        arcPaint.strokeWidth = strokeWidth
        // setColor also resets the paint's alpha from the colour, so the 80% alpha set for one arc
        // does not carry over to the next; 255 × 0.80 truncates to 204.
        arcPaint.setColor(likeColor)

        if (lastZone != 1) {
            arcPaint.setAlpha((255 * 0.80F).toInt())
        }
        canvas.drawPath(topRightArc, arcPaint)

        arcPaint.setColor(neutralColor)
        if (lastZone != 2) {
            arcPaint.setAlpha((255 * 0.80F).toInt())
        }
        canvas.drawPath(bottomRightArc, arcPaint)

        arcPaint.setColor(dislikeColor)
        if (lastZone != 3) {
            arcPaint.setAlpha((255 * 0.80F).toInt())
        }
        canvas.drawPath(bottomLeftArc, arcPaint)

        arcPaint.setColor(maybeColor)
        if (lastZone != 4) {
            arcPaint.setAlpha((255 * 0.80F).toInt())
        }
        canvas.drawPath(topLeftArc, arcPaint)

        // Draw directional text on the top, bottom, left and right of the ring.
        canvas.drawText(
            resources.getString(R.string.like),
            (viewWidth / 2).toFloat(), squareTop + squareSize / 2 - ringRadius - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint
        )
        // Subtracting (descent + ascent) / 2 centres each string vertically on the ring's centre
        // line; the previous string sits at the top of the ring and this one at the bottom.
        canvas.drawText(
            resources.getString(R.string.dislike),
            (viewWidth / 2).toFloat(), squareTop + squareSize / 2 + ringRadius - (textPaint.descent() + textPaint.ascent()) / 2,
            textPaint
        )
        // save and restore keep each rotation from affecting later drawing.
        canvas.save()
        // Rotating -90° about the centre before drawing at the top position puts this string on
        // the left side of the ring, reading bottom to top.
        canvas.rotate(-90f, (viewWidth / 2).toFloat(), (squareTop + squareSize / 2).toFloat())
        canvas.drawText(
            resources.getString(R.string.maybe_like),
            (viewWidth / 2).toFloat(), squareTop + squareSize / 2 - ringRadius - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint
        )
        canvas.restore()
        canvas.save()
        // The +90° rotation places this string on the right side, reading top to bottom.
        canvas.rotate(90f, (viewWidth / 2).toFloat(), (squareTop + squareSize / 2).toFloat())
        canvas.drawText(
            resources.getString(R.string.maybe_dislike),
            (viewWidth / 2).toFloat(), squareTop + squareSize / 2 - ringRadius - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint
        )
        canvas.restore()

        // Draw the label of the first selected key at the touch position.
        if (selectedKeys.size > 0) {
            // The label is drawn in a translated, scaled and rotated frame with its centre at the
            // origin, restored below.
            canvas.save()
            // Keys added by selectPreference and setPreferences have passed the label check.
            val label =
                IdentifierLabels.tagLabel(
                    selectedKeys[0]
                )
            // Bounds are measured from the text origin, so left is near 0 and right near the text
            // width.
            labelTextPaint.getTextBounds(
                label,
                0,
                label.length,
                textBounds
            )
            labelBackground.set(textBounds)
            // While dragging the label is lifted above the finger.
            val jitter = if (dragging) {
             (60 * Resources.getSystem().displayMetrics.density).toInt()
            }else{
                0
            }
            labelPositionXY[0] = lastValidTouchXY[0]
            // Subtracting (descent + ascent) / 2 centres the text vertically on the touch point
            // before the drag lift.
            labelPositionXY[1] = lastValidTouchXY[1] - (labelTextPaint.descent() + labelTextPaint.ascent()) / 2f - jitter
            // Centre the background horizontally on the text and add padding.
            labelBackground.left = labelBackground.left - labelBackground.right / 2f - labelPaddingHorizontal
            // Uses the already updated left, which makes the box symmetric: for 100 px wide text
            // and 32 px padding, left becomes 0 - 50 - 32 = -82 and right -82 + 100 + 64 = 82.
            labelBackground.right = labelBackground.left + labelBackground.right + labelPaddingHorizontal * 2
            labelBackground.top = labelBackground.top - labelPaddingVertical
            labelBackground.bottom = labelBackground.bottom + labelPaddingVertical
            // After this translation the origin is the label position, so the scale and rotation
            // below act about the label's centre, and the centre-aligned text drawn at (0, 0)
            // lines up with the background.
            canvas.translate(
                labelPositionXY[0],
                labelPositionXY[1]
            )
            canvas.scale(previewScale, previewScale)
            canvas.rotate(preferenceItemHoldRotationDegreeValue)
            // The zone colour chosen above is kept and only its alpha is replaced, so the
            // background fades with the dismiss animation; each draw picks a fresh colour, so the
            // alpha does not compound.
            fillPaint.setColor(
                Color.argb(
                    previewAlpha,
                    Color.red(fillPaint.color),
                    Color.green(fillPaint.color),
                    Color.blue(fillPaint.getColor())
                )
            )
            // The blur uses the same dimension resource as the ring's shadowRadius.
            fillPaint.setShadowLayer(
                resources.getDimension(R.dimen.pip_menu_shadow_radius), 0f, 0f, Color.BLACK
            )
            canvas.drawRoundRect(labelBackground, labelCornerRadius.toFloat(), labelCornerRadius.toFloat(), fillPaint)
            // The text fades with the background.
            labelTextPaint.alpha = previewAlpha
            canvas.drawText(
                label,
                0f,
                0f,
                labelTextPaint
            )
            canvas.restore()
        }

        super.onDraw(canvas)
    }

    /**
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The donut sits in a square as wide as the view, at the bottom of the view.
        viewHeight = h
        viewWidth = w
        squareWidth = w
        squareSize = w
        // The bottom edge of the square is the view's bottom; a view wider than it is tall gives a
        // negative squareTop.
        squareTop = h - w

        // Use the smaller dimension without its padding.
        contentSize =
                (if (h > w) w - paddingStart - paddingEnd else h - paddingTop - paddingBottom).toFloat()

        // Worked example: w 400, h 600 and no padding give contentSize 400 and strokeWidth 100.
        // With shadowRadius 10, ringRadius is 200 - 50 - 10 = 140, innerRadius 90 and outerRadius
        // 190, so the outer edge plus the shadow equals half of contentSize.
        strokeWidth = contentSize / 4 // Define arc's thickness.
        shadowRadius = resources.getDimensionPixelSize(R.dimen.pip_menu_shadow_radius)
        ringRadius =
                contentSize / 2f - strokeWidth / 2f - shadowRadius

        // innerRadius bounds the hole that counts as zone 0; outerRadius is the arm length of the
        // reference points in onDraw's angle tests.
        innerRadius = ringRadius - (strokeWidth / 2)
        outerRadius = ringRadius + (strokeWidth / 2)
    }
    /**
     * The zone is never computed here; it is read from lastZone, which onDraw sets.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (locked) {
            // Ignore touches while locked.
            return true
        }
        // Compares the full action, so pointer actions carrying an index fall to the else branch
        // and return false.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownXY[0] = event.x
                touchDownXY[1] = event.y
                // Above the square a tap may follow; inside it the label is picked up.
                if (event.y < squareTop) {
                    // Only the tap is armed; no label is picked up above the square.
                    tapPending = true
                } else if (!dragging && selectedKeys.isNotEmpty()) {
                    // A second down while already dragging is ignored, so the current drag
                    // continues.
                    dragging = true
                    lastValidTouchXY[0] = event.x
                    lastValidTouchXY[1] = event.y
                    // Starts the wiggle; invalidate draws the label at the finger, lifted by 60dp.
                    holdRotationAnimator.start()
                    invalidate()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving too far from the touch-down point cancels the tap.
                if (tapPending) {
                    // Once false it stays false for the rest of the gesture, since this runs only
                    // while it is true; with touchSlop 200 px, a 250 px move on either axis
                    // cancels the tap.
                    tapPending =
                            !(abs(touchDownXY[0] - event.x) > touchSlop || abs(touchDownXY[1] - event.y) > touchSlop)
                }
                if (dragging) {
                    // Set the new location of the touch.
                    lastValidTouchXY[0] = event.x
                    lastValidTouchXY[1] = event.y
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                // A pending tap takes priority and the release is not treated as a drop; onDismiss
                // fires only if the finger is still above the square.
                if (tapPending) {
                    tapPending = false
                    if (event.y < squareTop) {
                        callback?.onDismiss()
                    }
                } else {
                    if (dragging) {
                        lastValidTouchXY[0] = event.x
                        lastValidTouchXY[1] = event.y
                        // Stop the hold rotation animator.
                        holdRotationAnimator.cancel()
                        preferenceItemHoldRotationDegreeValue = 0f
                        invalidate()
                        // lastZone still holds the zone from the last drawn frame, because the
                        // invalidate above only schedules a redraw; the drop uses the zone the
                        // user last saw highlighted.
                        when (lastZone){
                            0->{
                                // Dropped inside the ring: return the label to the centre.
                                rubberBandXAnimator.setValues(
                                    PropertyValuesHolder.ofFloat(
                                        "translationX",
                                        this.labelPositionXY[0], this.centerPositionXY[0]
                                    )
                                )
                                rubberBandYAnimator.setValues(
                                    PropertyValuesHolder.ofFloat(
                                        "translationY",
                                        this.labelPositionXY[1], this.centerPositionXY[1]
                                    )
                                )
                                // A plain ValueAnimator does not use the property names; the
                                // update listeners read animatedValue and move lastValidTouchXY
                                // from the last drawn label position back towards the centre.
                                rubberBandAnimatorSet.start()
                            }
                            1->{
                                callback?.onPreferenceChanged(
                                    selectedKeys[0],
                                    PreferenceIdentifier.LIKE
                                )
                                // onPreferenceChanged is called before the dismiss animation
                                // starts, so the listener gets the result at once rather than
                                // after the 1000 ms fade.
                                dismissAnimatorSet.start()
                            }
                            2->{
                                callback?.onPreferenceChanged(
                                    selectedKeys[0],
                                    PreferenceIdentifier.UNASSIGNED
                                )
                                dismissAnimatorSet.start()
                            }
                            3->{
                                callback?.onPreferenceChanged(
                                    selectedKeys[0],
                                    PreferenceIdentifier.DISLIKE
                                )
                                dismissAnimatorSet.start()
                            }
                            4->{
                                callback?.onPreferenceChanged(
                                    selectedKeys[0],
                                    PreferenceIdentifier.MAYBE
                                )
                                dismissAnimatorSet.start()
                            }
                        }
                        // Exit drag state.
                        dragging = false
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture drops nothing: the label stops and returns to the centre.
                tapPending = false
                if (dragging) {
                    holdRotationAnimator.cancel()
                    preferenceItemHoldRotationDegreeValue = 0f
                    // Clearing one coordinate is enough: the next onDraw recentres the label,
                    // which also sets the zone back to 0.
                    lastValidTouchXY[0] = -1f
                    dragging = false
                    invalidate()
                }
            }
            else -> return false
        }
        return true
    }
    /**
     * Loads a queue of keys, with the selected key moved to the front so that it is the one drawn
     * and reported.
     */
    fun setPreferences(
        selectedPreferenceKey: String,
        selectedPreferenceStateIdentifier: PreferenceIdentifier,
        unassignedPreferenceKeys: Array<out String>
    ) {
        reset()
        // If the selected key has no label, only the state cleared by reset() changes.
        if (IdentifierLabels.tagLabel(selectedPreferenceKey) == null
            || IdentifierLabels.tagLabel(selectedPreferenceKey).isEmpty()
        ) {
            return
        } // Clear, then fill the list with the selected key first.
        selectedKeys.clear()
        // The selected key is included only when it appears in unassignedPreferenceKeys; otherwise
        // index 0 is just the first labelled key. For ["a", "b", "c"] with "b" selected the list
        // becomes [b, a, c]; every copy of the selected key goes to index 0.
        for (unassignedKey in unassignedPreferenceKeys) {
            if (IdentifierLabels.tagLabel(unassignedKey) == null
                || IdentifierLabels.tagLabel(unassignedKey).isEmpty()
            ) {
                continue
            }
            if (unassignedKey == selectedPreferenceKey) {
                selectedKeys.add(0, unassignedKey)
            }else {
                selectedKeys.add(unassignedKey)
            }
        }
        // Stored even when no key made it into the list; with an empty list no label is drawn and
        // no drag can start.
        selectedIdentifier = selectedPreferenceStateIdentifier
        invalidate()
    }
    /**
     * Same effect as assigning the internal callback property directly.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }
    companion object {
        private const val TAG = "PreferencesDonutSelector"
    }
}
