/*
 * Lays out one concentric ring view per entry in radii, spreads the cached nearby user profiles
 * across those rings by distance, and lets a single finger either rotate one ring or zoom through
 * the rings. The constructor sizes everything from the screen width, builds the rings and four
 * reusable animators, then restores the cached zoom and per-ring angles. updateUserProfiles fills
 * the rings and is held back while the first-run zoom animation plays. dispatchDraw turns
 * currentZoom and rotationAngles into each ring's scale, alpha and visibility on every frame. The
 * two touch handlers classify a drag, and on release start a fling or snap animator whose end
 * listener clears the gesture flags; saveState and stop write zoom and angles back to the cache.
 */
package app.radar2;

import app.text.StringUtils;
import app.util.AppUtils;
import app.util.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends FrameLayout {

    // Private variables
    private static final String TAG = "NewRadarView";
    /**
     * Ring widths are divided by this before being handed to the views, and dispatchDraw
     * multiplies the scale by it again, so the final on-screen scale works out the same on either
     * side of the version check.
     */
    static final float densityDivisor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? 1.0f : 10.0f;
    /**
     * Ascending distance thresholds, compared against AppUtils.convertDistanceUnit of each
     * profile's distance; there is one ring per entry. The bucketing loop only walks this array
     * forward, so the order matters, and the threshold a profile is matched to becomes its ring's
     * label.
     */
    private static final float[] radii = {
    					5f, 10f, 15f, 20f,
    					25f, 40f, 55f, 70f,
    		            85f, 100f, 200f, 300f
    		                };
    /**
     * Minimum finger travel, 8dp in pixels, before a drag counts as a rotation or a zoom.
     */
    private static final int touchSlopPx = Math.round(AppUtils.dpToPixels(8.0f));
    /**
     * Zoom is measured in ring steps: at maxZoom the innermost ring sits next to the centre, and
     * floor(maxZoom - currentZoom) is the index of the first ring drawn.
     */
    public static final float maxZoom = radii.length;
    /**
     * The three lists below are parallel and indexed by ring; initializeRadar adds one entry to
     * each per radius, so they always have the same length.
     */
    private final ArrayList<String> circleLabels = new ArrayList<>(radii.length);
    private final List<List<UserProfile>> circleProfiles = new ArrayList<>(radii.length);
    private final ArrayList<RadarCircleView> circleViews = new ArrayList<>(radii.length);
    /**
     * Per-ring rotation measured in segments, not radians: touch deltas are divided by the ring's
     * single-segment angle, and snapping rounds to whole numbers.
     */
    private float[] rotationAngles;
    
    /**
     * Computed once in dispatchDraw as the number of whole ring spacings that fit above the centre
     * circle; it is static, so every instance shares the first value computed.
     */
    private static float visibleSlots = 0f;
    /**
     * These size fields are static and are recomputed by every constructor, so all instances share
     * the most recent values.
     */
    private static float screenWidth = 0f;
    private static float maxCircleWidth = 0f;
    public static float selfUserCircleWidth = 0f;
    public static float bottomOffset = 0f;
    private static float circleMargin = 0f;
    
    /**
     * Ring being rotated, or -1 when none; the animators and handlers range-check it before
     * indexing rotationAngles.
     */
    private int selectedCircleIndex = -1;
    /**
     * Android calls onAnimationEnd after onAnimationCancel. These flags let the end listener skip
     * clearing rotating/zooming when a new touch cancelled the animator to carry on the same
     * gesture.
     */
    private boolean rotationFlingCancelled = false;
    private boolean rotationSnapCancelled = false;
    private boolean zoomFlingCancelled = false;
    private boolean zoomSnapCancelled = false;
    /**
     * True from the moment a fling or snap animator is started on release until that animator
     * ends.
     */
    private boolean animating = false;
    private boolean rotating = false;
    private boolean zooming = false;
    private boolean firstLayout = true;
    /**
     * Gates touch handling and profile taps; it stays false while the first-run animation is
     * scheduled or playing.
     */
    private boolean ready = false;
    /**
     * While the first-run animation plays, updateUserProfiles only records its argument in the two
     * pending fields below, and the update is replayed when the animation finishes.
     */
    private boolean firstRunPlaying = false;
    private boolean pendingUpdate = false;
    private boolean pendingVisible;
    /**
     * Fractional zoom; dragging may push it 0.15 past its limits before a snap animator brings it
     * back to a whole value.
     */
    private float currentZoom = maxZoom;
    /**
     * Pixel distance between neighbouring rings; one spacing of radial finger travel changes the
     * zoom by one step.
     */
    private float circleSpacing = 0f;
    private int pointerId = 0;
    private float downX = 0f;
    private float downY = 0f;
    /**
     * lastX/lastY and lastMoveTime hold the previous MOVE so each MOVE works on an incremental
     * delta; lastSampleTime throttles velocity sampling.
     */
    private long lastDownTime;
    private float lastX = 0f;
    private float lastY = 0f;
    private long lastSampleTime;
    private long lastMoveTime;
    /**
     * Position of the finger at ACTION_DOWN, recorded by onInterceptTouchEvent; classifying a drag
     * and picking the ring to rotate both measure from here.
     */
    private float touchDownX = 0f;
    private float touchDownY = 0f;
    /**
     * Both velocities are clamped to ±16 units per second and drive the fling length on release.
     */
    private float zoomVelocity = 0f;
    private float rotationVelocity = 0f;
    private boolean multiTouch = false;
    /**
     * Float.MAX_VALUE marks the centre as not yet known; dispatchDraw fills it in once the view
     * has a size.
     */
    private float centerX = Float.MAX_VALUE;
    private float centerY = Float.MAX_VALUE;
    private final ArrayList<UserProfile> allUserProfiles = new ArrayList<>();
    /**
     * Highest ring index that received profiles; it bounds how far the user can zoom and which
     * rings may be shown.
     */
    private int maxCircleIndex = 0;
    
    /**
     * Created once in the constructor and reconfigured with new values, duration and interpolator
     * on each release.
     */
    private final ValueAnimator zoomFlingAnimator;
    private final ValueAnimator rotationFlingAnimator;
    private final ValueAnimator zoomSnapInAnimator;
    private final ValueAnimator rotationSnapInAnimator;

    // Private methods
    private float distance(float x1, float y1, float x2, float y2) {
        // Plain Euclidean distance between two points.
        return (float) Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));
    }

    private float distanceFromCenter(float x, float y) {
        return distance(centerX, centerY, x, y);
    }

    /**
     * Screen y grows downward, so y is flipped to give a conventional angle in -π..π,
     * counterclockwise positive, around the radar centre.
     */
    private float angleFromCenter(float x, float y) {
        return (float) Math.atan2(centerY - y, x - centerX);
    }

    /**
     * Returns the angle swept from the first point to the second, measured from the first point's
     * angle.
     */
    private float angleDelta(float x1, float y1, float x2, float y2) {
        float a1 = angleFromCenter(x1, y1);
        float a2 = angleFromCenter(x2, y2);
        float gamma = a1 - a2;
        // Wraps differences across the ±π seam, e.g. a1 = 170° and a2 = -170° give gamma 340°,
        // which becomes 340° - 360° = -20°.
        if (Math.abs(gamma * 180f / Math.PI) > 180f) {
            if ((a1 >= 0 && a2 < 0) || (a1 < 0 && a2 >= 0)) {
                gamma = gamma > 0 ? gamma - 2f * (float) Math.PI : gamma + 2f * (float) Math.PI;
                Logger.debug(TAG, "radarRotationCalculationDebug:    calc - recalculated new gamma = " + (180f * gamma / Math.PI));
            }
        }

        return gamma;
    }

    /**
     * Gets the signed straight-line chord between the two directions on a circle through the first
     * point: chord = sqrt(2r²(1 - cos Δθ)), e.g. r = 100 and Δθ = π/2 give about 141.4 px. The
     * sign follows the direction of the sweep.
     */
    private float arcLength(float x1, float y1, float x2, float y2) {
        float r = distanceFromCenter(x1, y1);
        float deltaTheta = angleDelta(x1, y1, x2, y2);

        // A half turn has a chord equal to the diameter.
        if (deltaTheta == Math.PI) {
            return r * 2f;
        } else {
            if (deltaTheta > Math.PI) {
                deltaTheta = (deltaTheta - (float) Math.PI) * -1f;
            }
            float length = (float) Math.sqrt(2.0 * Math.pow(r, 2.0) * (1.0 - Math.cos(Math.abs(deltaTheta))));
            
            return deltaTheta < 0 ? length * -1f : length;
        }
    }

    /**
     * Maps a point to a ring index by its radial distance, offset by the rings already zoomed
     * past. With a 360 px centre circle, 384 px spacing and zoom 12, a touch 600 px out gives
     * floor((600 - 180) / 384) = 1. Points inside the centre circle give -1, and the result can
     * equal circleViews.size(), so callers range-check it.
     */
    private int circleIndexAt(float x, float y) {
        float dist = distanceFromCenter(x, y);
        int startIndex = (int) Math.floor(maxZoom - currentZoom);
        int index = Math.min(circleViews.size(), startIndex + (int) Math.floor((dist - selfUserCircleWidth / 2f) / circleSpacing));

        Logger.debug(TAG, "radarAnimationDebug:    calculateTouchedCircleIndex = " + index);
        return index;
    }
    
    /**
     * Creates one ring view per radius and the matching label, profile-list and view entries. It
     * must run after circleSpacing and selfUserCircleWidth are set, because every ring size
     * derives from them.
     */
    private void initializeRadar(TouchListener listener) {
        // Initialize circles + layout
        int idx = 0;
        for (float r : radii) {
            // Ring diameter at full zoom is the centre circle plus one spacing on each side per
            // ring step, e.g. 360 + 1 × 768 = 1128 px for ring 0 with 384 px spacing, before the
            // density divide.
            float circleWidth = (selfUserCircleWidth + ((idx + 1) * (circleSpacing * 2f))) / densityDivisor;
            RadarCircleView circle = new RadarCircleView(
                    idx,
                    selfUserCircleWidth,
                    maxCircleWidth / densityDivisor,
                    (circleSpacing) / densityDivisor,
                    circleMargin / densityDivisor,
                    circleWidth,
                    listener
            );
            int width = Math.round(circleWidth);
            // Each ring is laid out at its own unscaled size; dispatchDraw resizes it with scale
            // transforms rather than new layout params.
            circle.setLayoutParams(new FrameLayout.LayoutParams(width, width));
    
            ((FrameLayout.LayoutParams)circle.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER;
    
            // Set bottom margin
            ((FrameLayout.LayoutParams)circle.getLayoutParams()).setMargins(0, 0, 0, Math.round(bottomOffset));
    
            // Set y position
            circle.setY(((float) (circleWidth * 0.5)) - ((float) (selfUserCircleWidth * 0.5)));
    
            Logger.debug(TAG, "newRadarDebug:    _initializeRadar() - _selfUserCircleWidth = " + selfUserCircleWidth);
            Logger.debug(TAG, "newRadarDebug:    _initializeRadar() - maxCircleWidth = " + circleWidth);
            Logger.debug(TAG, "newRadarDebug:    _initializeRadar() - width in pixels = " + circle.getWidth());
            Logger.debug(TAG, "newRadarDebug:    _initializeRadar() - height in pixels = " + circle.getHeight());
    
            // Rings stay hidden until dispatchDraw decides, from the zoom and their profiles,
            // which to show.
            circle.setVisibility(View.INVISIBLE);
            circleLabels.add(null);
            circleProfiles.add(new ArrayList<UserProfile>());
            circleViews.add(circle);
    
            // Inserting at index 0 puts each new, larger ring behind the ones already added, so
            // the inner rings draw on top.
            addView(circle, 0);
            idx++;
        }
    }
    
    // Constructor
    public RadarView(Context context) {
        super(context);
        Logger.debug(TAG, "radarViewVisibilityDebug:    NewRadarView-constructor");
        setClipToPadding(false);
        setClipChildren(false);
        // Sizes derive from the screen width: the centre circle is a third of it, and rings are
        // one centre width plus an 8dp margin apart.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        selfUserCircleWidth = screenWidth / 3f;
        maxCircleWidth = selfUserCircleWidth * 0.8f;
        circleMargin = AppUtils.dpToPixels(8.0f);
        circleSpacing = selfUserCircleWidth + circleMargin;
        // Space kept below the radar for the view's bottom edge, plus 15dp.
        bottomOffset = getResources().getDimension(ViewIds.radarBottomOffset) + AppUtils.dpToPixels(15.0f);
        firstLayout = true;
        
        // Taps on a profile inside a ring are ignored while a gesture or animation is in progress,
        // or before the radar is ready.
        TouchListener listener = (x, y) -> {
            if (!rotating && !zooming && !animating && ready) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                AppUtils.showUserProfileOrGate(x, y, true);
            }
        };
        
        initializeRadar(listener);
        
        // The two rotation animators write into the selected ring's angle on every frame; the two
        // zoom animators write into currentZoom. All four redraw through invalidate.
        rotationFlingAnimator = new ValueAnimator();
        rotationFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Guards against a ring index of -1 or one past the end, which circleIndexAt can
                // produce.
                if (selectedCircleIndex >= 0 && selectedCircleIndex < circleViews.size()) {
                    rotationAngles[selectedCircleIndex] = (float) animation.getAnimatedValue();
                    Logger.debug(TAG, "radarViewVisibilityDebug:    _rotationFlingAnimator - invalidate()");
                    RadarView.this.invalidate();
                }
            }
        });
        
        rotationFlingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }
    
            @Override
            public void onAnimationEnd(final Animator animator) {
                Logger.debug(TAG, "radarAnimationDebug:    _rotationFlingAnimator - onAnimationEnd");
        
                // After a cancel caused by a new touch, the gesture flags are kept so the drag
                // continues; only a natural finish clears them.
                if (rotationFlingCancelled) {
                    rotationFlingCancelled = false;
                } else {
                    rotating = false;
                    zooming = false;
                }
        
                // animating is cleared on both a cancel and a natural end.
                animating = false;
            }
    
            @Override
            public void onAnimationCancel(final Animator animator) {
                rotationFlingCancelled = true;
            }
    
            @Override
            public void onAnimationRepeat(final Animator animator) {
                
            }
        });
        
        rotationSnapInAnimator = new ValueAnimator();
        rotationSnapInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                if (selectedCircleIndex >= 0 && selectedCircleIndex < circleViews.size()) {
                    rotationAngles[selectedCircleIndex] = (float) animation.getAnimatedValue();
                    Logger.debug(TAG, "radarViewVisibilityDebug:    _rotationSnapInAnimator - invalidate()");
                    RadarView.this.invalidate();
                }
            }
        });
        
        rotationSnapInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }
    
            @Override
            public void onAnimationEnd(final Animator animator) {
                Logger.debug(TAG, "radarAnimationDebug:    _rotationSnapInAnimator - onAnimationEnd");
        
                if (rotationSnapCancelled) {
                    rotationSnapCancelled = false;
                } else {
                    rotating = false;
                    zooming = false;
                }
        
                animating = false;
            }
    
            @Override
            public void onAnimationCancel(final Animator animator) {
                rotationSnapCancelled = true;
            }
    
            @Override
            public void onAnimationRepeat(final Animator animator) {
                
            }
        });
        
        // The zoom animators follow the same cancel-versus-end rule as the rotation ones above.
        zoomFlingAnimator = new ValueAnimator();
        zoomFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                currentZoom = (float) animation.getAnimatedValue();
                Logger.debug(TAG, "radarViewVisibilityDebug:    _zoomFlingAnimator - invalidate()");
                RadarView.this.invalidate();
            }
        });
        
        zoomFlingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }
    
            @Override
            public void onAnimationEnd(final Animator animator) {
                Logger.debug(TAG, "radarAnimationDebug:    _zoomFlingAnimator - onAnimationEnd");
        
                if (zoomFlingCancelled) {
                    zoomFlingCancelled = false;
                } else {
                    rotating = false;
                    zooming = false;
                }
        
                animating = false;
            }
    
            @Override
            public void onAnimationCancel(final Animator animator) {
                zoomFlingCancelled = true;
            }
    
            @Override
            public void onAnimationRepeat(final Animator animator) {
                
            }
        });
        
        zoomSnapInAnimator = new ValueAnimator();
        zoomSnapInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                currentZoom = (float) animation.getAnimatedValue();
                Logger.debug(TAG, "radarViewVisibilityDebug:    _zoomSnapInAnimator - invalidate()");
                RadarView.this.invalidate();
            }
        });
        
        zoomSnapInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }
    
            @Override
            public void onAnimationEnd(final Animator animator) {
                Logger.debug(TAG, "radarAnimationDebug:    _zoomSnapInAnimator - onAnimationEnd");
        
                if (zoomSnapCancelled) {
                    zoomSnapCancelled = false;
                } else {
                    rotating = false;
                    zooming = false;
                }
        
                animating = false;
            }
    
            @Override
            public void onAnimationCancel(final Animator animator) {
                zoomSnapCancelled = true;
            }
    
            @Override
            public void onAnimationRepeat(final Animator animator) {
                
            }
        });
    
        // Every ring starts at zero rotation unless restoreState finds a cached array of matching
        // length.
        rotationAngles = new float[radii.length];
    
        restoreState();
    }

    // Getters
    public boolean isEmpty() {
        // True until updateUserProfiles has placed at least one profile with visibility on.
        return allUserProfiles.size() <= 0;
    }
    public boolean isReady() {
        return ready;
    }
    
    // Public methods
    public void restoreState() {
        // The cached zoom always replaces the current one; the cached angles are used only when
        // their count matches the number of rings, so a cache built for a different ring set is
        // ignored.
        currentZoom = DataCachingManager.getInstance().getZoomLevel();
        if (DataCachingManager.getInstance().getLocation() != null
                && DataCachingManager.getInstance().getLocation().length == rotationAngles.length) {
            rotationAngles = DataCachingManager.getInstance().getLocation();
        }
    }

    /**
     * Plays a one-time hint: after 1200 ms the zoom drops one step and, after a 150 ms pause,
     * returns, 350 ms each way. For example, zoom 12 goes to 11 and back to 12.
     */
    public void showFirstRunAnimation() {
        Logger.debug(TAG, "radarFirstRunDebug:    showFirstRunAnimation");

        // If the hint was already seen, or a second call arrives while it plays, any deferred
        // profile update is applied and the view is marked ready at once.
        if (SharedPreferencesManager.getInstance().hasSeenRadarFirstRunAnimation() || firstRunPlaying) {
            if (pendingUpdate) updateUserProfiles(pendingVisible);
            ready = true;
            return;
        }

        firstRunPlaying = true;

        ValueAnimator zoomOutAnimation = new ValueAnimator();
        // The target is rounded, so a zoom of 11.4 animates down to 10.
        zoomOutAnimation.setFloatValues(currentZoom, Math.round(currentZoom - 1f));
        zoomOutAnimation.setDuration(350);
        zoomOutAnimation.setInterpolator(new AccelerateInterpolator());
        zoomOutAnimation.addUpdateListener(animation -> {
            currentZoom = (float) animation.getAnimatedValue();
            Logger.debug(TAG, "radarFirstRunDebug:    showFirstRunAnimation - onAnimationUpdate _currentZoomValue = " + currentZoom);
            Logger.debug(TAG, "radarViewVisibilityDebug:    showFirstRunAnimation - updateUserProfiles - invalidate()");
            invalidate();
        });

        ValueAnimator zoomInAnimation = new ValueAnimator();
        // The zoom-in returns to the zoom captured when this method was called.
        zoomInAnimation.setFloatValues(Math.round(currentZoom - 1), currentZoom);
        zoomInAnimation.setDuration(350);
        zoomInAnimation.setStartDelay(150);
        zoomInAnimation.setInterpolator(new AccelerateInterpolator());
        zoomInAnimation.addUpdateListener(animation -> {
            currentZoom = (float) animation.getAnimatedValue();
            Logger.debug(TAG, "radarFirstRunDebug:    showFirstRunAnimation - onAnimationUpdate _currentZoomValue = " + currentZoom);
            Logger.debug(TAG, "radarViewVisibilityDebug:    showFirstRunAnimation - updateUserProfiles - invalidate()");
            invalidate();
        });

        AnimatorSet set = new AnimatorSet();
        set.setStartDelay(1200);
        set.playSequentially(zoomOutAnimation, zoomInAnimation);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                if (AppUtils.needsLegacyWorkAround()) {
                    // A hardware layer is used for the duration of the animation only when
                    // AppUtils.needsLegacyWorkAround says so, and dropped again at the end.
                    setLayerType(LAYER_TYPE_HARDWARE, null);
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // A cancelled hint goes through the same end handling, so the seen flag, the
                // pending update and readiness are still applied.
                super.onAnimationCancel(animation);
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                Logger.debug(TAG, "radarFirstRunDebug:    showFirstRunAnimation - onAnimationEnd");

                if (AppUtils.needsLegacyWorkAround()) {
                    setLayerType(LAYER_TYPE_NONE, null);
                }
                // Persisting this flag makes later calls take the early exit above.
                SharedPreferencesManager.getInstance().setHasSeenRadarFirstRunAnimation(true);

                // The deferred update must run before ready is set, so touches are not accepted
                // against stale rings.
                if (pendingUpdate) updateUserProfiles(pendingVisible);
                firstRunPlaying = false;
                ready = true;
            }
        });
        set.start();
    }

    /**
     * Rebuilds the ring contents from the cached profiles, with every profile hidden when the
     * argument is false. The call returns early when nothing has changed, and is deferred while
     * the first-run animation plays.
     */
    public void updateUserProfiles(final boolean radarProfilesShouldBeVisible) {
    
        Logger.debug(TAG, "radarViewVisibilityDebug:    updateUserProfiles - visible = " + radarProfilesShouldBeVisible);
    
        if (firstRunPlaying) {
            pendingUpdate = true;
            pendingVisible = radarProfilesShouldBeVisible;
            return;
        }
        // Any earlier deferred update is superseded by this call.
        pendingUpdate = false;
    
        try {
            List<UserProfile> tempList = DataCachingManager.getInstance().getRadarProfiles();
            boolean dataChanged = true;
            int debugNumberOfProfiles = 0;
    
            if (radarProfilesShouldBeVisible) {
                debugNumberOfProfiles = tempList.size();
            }
    
    
            // Compares by count, then pairwise slug and avatar URL in list order. For example,
            // hiding an already empty radar gives 0 == 0 with no pairs to compare, so it returns
            // without touching the views.
            if (allUserProfiles.size() == debugNumberOfProfiles) {
                dataChanged = false;
                for (int i = 0; i < allUserProfiles.size(); i++) {
                    if (!StringUtils.areEqual(allUserProfiles.get(i).getSlug(), tempList.get(i).getSlug())
                            || !StringUtils.areEqual(allUserProfiles.get(i).getAvatarImageUrl(), tempList.get(i).getAvatarImageUrl())) {
                        dataChanged = true;
                        break;
                    }
                }
            }
    
    
            if (!dataChanged) {
                return;
            }
        } catch (Throwable t) {
            // Any exception from the comparison is reported and the rebuild still goes ahead.
            CrashReporter.report(t);
        }

        // Makes the whole view fully transparent before the rings are rebuilt.
        setAlpha(0f);
        firstLayout = true;
        maxCircleIndex = 0;
        for (RadarCircleView circle : circleViews) {
            if (circle != null) {
                circle.clear();
            }
        }
        Logger.debug(TAG, "radarViewVisibilityDebug:    updateUserProfiles - circle.clear()");
        
        
        // Without a cached profile list, only the zoom is reset; the rings were already cleared
        // above.
        if (DataCachingManager.getInstance().getRadarProfiles() != null) {
            Logger.debug(TAG, "radarViewVisibilityDebug:    _allUserProfiles.clear()");
            allUserProfiles.clear();
            for (int i = 0; i < circleProfiles.size(); i++) {
                circleProfiles.get(i).clear();
                circleLabels.set(i, null);
            }
            // circlesRadiusIndex picks the distance threshold and circleIndex picks the ring. Both
            // only move forward, so a profile nearer than the current threshold simply joins the
            // current ring.
            int circlesRadiusIndex = 0;
            int circleIndex = 0;
            if (radarProfilesShouldBeVisible) {
                allUserProfiles.addAll(DataCachingManager.getInstance().getRadarProfiles());
                Logger.debug(TAG,
                         "radarViewVisibilityDebug:    updateUserProfiles - invalidate() - added " + allUserProfiles.size());
    
                invalidate();
                for (UserProfile tempUser : allUserProfiles) {
        
                    Logger.debug(TAG,
                             "radarViewDebug:    updateUserProfiles - iterating through users_list - tempUser = " + tempUser.getUsername()
                                     + " - distance = " + AppUtils.convertDistanceUnit(tempUser.getDistance()));
        
                    // Once thresholds or rings run out, the remaining profiles are not placed in
                    // any ring.
                    if (circlesRadiusIndex >= radii.length) {
                        break;
                    }
        
                    if (circleIndex >= circleProfiles.size()) {
                        break;
                    }
                    
                    // A ring with fewer than six profiles takes the next user whatever their
                    // distance, advancing the threshold to cover it. For example, a ring holding
                    // two users under 5 that receives a user at 12 moves to threshold 15 and
                    // relabels to that distance.
                    if (circleProfiles.get(circleIndex).size() < 6) {
                        //circles is valid
                        while (circlesRadiusIndex < radii.length
                                && radii[circlesRadiusIndex] < AppUtils.convertDistanceUnit(tempUser.getDistance())) {
                            circlesRadiusIndex++;
                        }
                        if (circlesRadiusIndex >= radii.length) {
                            break;
                        }
                        circleProfiles.get(circleIndex).add(tempUser);
                        circleLabels.set(circleIndex, AppUtils.getDistanceString((int) radii[circlesRadiusIndex]));
                    } else if (circleProfiles.get(circleIndex).size() >= 12) {
                        //Too many profiles in the current index circle
                        circleIndex++;
                        do {
                            circlesRadiusIndex++;
                        }
                        while (circlesRadiusIndex < radii.length
                                && radii[circlesRadiusIndex] < AppUtils.convertDistanceUnit(tempUser.getDistance())
                        );
                        if (circlesRadiusIndex >= radii.length) {
                            break;
                        }
                        
                        if (circleIndex >= circleProfiles.size()) {
                            break;
                        }
                        
                        circleProfiles.get(circleIndex).add(tempUser);
                        circleLabels.set(circleIndex, AppUtils.getDistanceString((int) radii[circlesRadiusIndex]));
                    } else {
                        //6<=_circleProfiles.get(circleIndex).size()<12
                        //Check if tempUser is within range of the current cirlce
                        //If not, check if users distance is within range of next profile
                        //If so, add to next profile circle
                        //If not, add to current
                        if (radii[circlesRadiusIndex] < AppUtils.convertDistanceUnit(tempUser.getDistance())) {
                            //Advancing to new Circle
                            circleIndex++;
                            do {
                                circlesRadiusIndex++;
                            }
                            while (circlesRadiusIndex < radii.length
                                    && radii[circlesRadiusIndex] < AppUtils.convertDistanceUnit(tempUser.getDistance())
                            );
                            if (circlesRadiusIndex >= radii.length) {
                                break;
                            }

                            if (circleIndex >= circleProfiles.size()) {
                                break;
                            }
                        }
                        circleProfiles.get(circleIndex).add(tempUser);
                        circleLabels.set(circleIndex, AppUtils.getDistanceString((int) radii[circlesRadiusIndex]));
                    }
        
                    // circleIndex rises by at most one per profile, so this increment keeps
                    // maxCircleIndex equal to the last ring reached.
                    if (maxCircleIndex < circleIndex) {
                        maxCircleIndex++;
                    }
                }
    
                // The last ring reached is emptied if it ended with fewer than six profiles,
                // including ring 0 when every profile landed there; maxCircleIndex keeps its
                // value.
                if (circleIndex < circleProfiles.size() && circleProfiles.get(circleIndex).size() < 6) {
                    circleProfiles.get(circleIndex).clear();
                }
            }
            
            //Set minimum zoom
            currentZoom = Math.min(maxZoom, Math.max(currentZoom, maxZoom - (maxCircleIndex + 1)));

            for (int i = 0; i < circleViews.size(); i++) {
                // Every ring is updated, including emptied ones, so stale profiles disappear.
                circleViews.get(i).setProfiles(circleLabels.get(i), circleProfiles.get(i));
                Logger.debug(TAG, "radarViewVisibilityDebug:    updateUserProfiles - circle " + i + " was updated");
            }

            Logger.debug(TAG, "radarViewVisibilityDebug:    updateUserProfiles - radarProfilesShouldBeVisible = " + radarProfilesShouldBeVisible + " | _currentZoomValue = "
                    + currentZoom);

            // On the first visible update the view stays not ready and the hint starts about a
            // second later; showFirstRunAnimation then sets ready.
            if (radarProfilesShouldBeVisible && currentZoom >= 1) {
                if (SharedPreferencesManager.getInstance().hasSeenRadarFirstRunAnimation()) {
                    Logger.debug(TAG, "radarViewDebug:    updateUserProfiles - should NOT show firstRunAnimation");
                    ready = true;
                } else {
                    Logger.debug(TAG, "radarViewDebug:    updateUserProfiles - should show firstRunAnimation");
                    ready = false;
                    postDelayed(this::showFirstRunAnimation, 1000);
                }
            } else {
                ready = true;
            }
        } else {
            //If userProfiles is null, set map to its default location
            currentZoom = maxZoom;
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lazily initialize center point and visible slots
        if (centerX == Float.MAX_VALUE && getWidth() > 0) {
            centerX = ((float)getWidth()) / 2f;
        }
        if (centerY == Float.MAX_VALUE && getHeight() > 0) {
            centerY = getHeight() - bottomOffset - selfUserCircleWidth * 0.5f;
        }
        if (visibleSlots <= 0) {
            // E.g. height 2000, bottom offset 200, centre circle 360 and spacing 384 give
            // floor(1440 / 384) = 3 slots.
            visibleSlots = (float) Math.floor( (getHeight() - bottomOffset - selfUserCircleWidth) / circleSpacing);
        }
        
        int startIndex = (int)Math.floor( maxZoom - currentZoom );
        for (int i = 0; i < circleViews.size() ; i++) {
            RadarCircleView circle = circleViews.get(i);
            // Ring i's full-zoom diameter, the same formula as initializeRadar, shrinks by two
            // spacings per zoom step. At zoom 11 ring 1 gets 1896 - 768 = 1128 px, ring 0's
            // full-zoom size.
            float absoluteSlot = selfUserCircleWidth + ((i + 1f) * (circleSpacing * 2f));
            float relativeSlot = absoluteSlot - ((maxZoom - currentZoom) * (circleSpacing * 2));
            
            float widthAtZoom = (relativeSlot / densityDivisor);

            // The measured width is the ring's unscaled layout size; before it is measured, a
            // fallback width is used so the division below does not divide by zero.
            float childWidth = circle.getWidth();
            if (childWidth <= 0) {
                if (maxCircleWidth <= 0) {
                    screenWidth = getResources().getDisplayMetrics().widthPixels;
                    selfUserCircleWidth = screenWidth / 3f;
                    maxCircleWidth = selfUserCircleWidth * 0.8f;
                }
                childWidth = maxCircleWidth;
                if (childWidth <= 0) {
                    childWidth = AppUtils.dpToPixels(64.0f);
                }
            }
            // Dividing by densityDivisor here and multiplying by it in scale leaves scale =
            // relativeSlot / childWidth.
            float interpolatedCircleWidth = widthAtZoom / childWidth;
            
            // A ring is shown only if it received profiles, is no farther out than the last filled
            // ring, and has not been zoomed past.
            if (i <= maxCircleIndex && i >= startIndex && circleProfiles.size() > i && !circleProfiles.get(i).isEmpty()) {
                float x = 0f;
                // x is the fractional part of the zoom, treated as 1 at whole values, so alpha
                // changes continuously as the zoom crosses an integer.
                if (Math.ceil(currentZoom) == Math.floor(currentZoom)) {
                    //Integer
                    x = 1f;
                } else {
                    //Float value between integers
                    x = (currentZoom - (float) Math.floor(currentZoom));
                }
    
                float alpha = 0;
                // Alpha drops by 0.2 per ring out from the first drawn one. At zoom 11.25 the
                // first is ring 0, and ring 1 gets 0.8 + 0.2 × 0.75 = 0.95; rings more than five
                // out get 0 but stay VISIBLE.
                if (i == startIndex) {
                    alpha = 1f;
                } else if (i == startIndex + 1) {
                    alpha = 0.8f + (0.2f * (1f - x));
                } else if (i == startIndex + 2) {
                    alpha = 0.6f + (0.2f * (1f - x));
                } else if (i == startIndex + 3) {
                    alpha = 0.4f + (0.2f * (1f - x));
                } else if (i == startIndex + 4) {
                    alpha = 0.2f + (0.2f * (1f - x));
                } else if (i == startIndex + 5) {
                    alpha = 0.0f + (0.2f * (1f - x));
                }

                float scale = densityDivisor * interpolatedCircleWidth;
    
                // The ring receives its rotation in segments along with the sizing values, then is
                // scaled as a whole.
                circle.updateSubviews(interpolatedCircleWidth, alpha, scale, rotationAngles[i]);
                circle.setScaleX(scale);
                circle.setScaleY(scale);
                circle.setVisibility(View.VISIBLE);
            } else {
                circle.setVisibility(View.GONE);
            }
        }
    
        if (firstLayout) {
            firstLayout = false;
        }

        // Children are drawn only after their scale and visibility were set for this frame.
        super.dispatchDraw(canvas);
    }

    /**
     * Feeds every event to onTouchEvent itself, so gesture tracking runs even while a ring child
     * holds the touch. DOWN and MOVE are never intercepted, so the child keeps the stream until
     * release.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Logger.debug(TAG, "touchEspressoTestDebug:    onInterceptTouchEvent");
        if (allUserProfiles.isEmpty() || !ready) {
            Logger.debug(TAG, "touchEspressoTestDebug:    onInterceptTouchEvent - _allUserProfiles.isEmpty()");
            return false;
        }

        boolean shouldIntercept = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                lastDownTime = System.currentTimeMillis();
                shouldIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                shouldIntercept = false;
                break;

            case MotionEvent.ACTION_UP:
                // On release the touch is taken from the child unless it was a quick tap: moved no
                // more than screenWidth / 60 on each axis (18 px on a 1080 px screen) and lifted
                // within 500 ms. Other actions, such as cancel or pointer changes, are
                // intercepted.
                float touchSlop = ((float) screenWidth) / 60f;
                if (Math.abs(touchDownX - event.getX()) <= touchSlop && Math.abs(this.touchDownY - event.getY()) <= touchSlop) {
                    if ((System.currentTimeMillis() - lastDownTime) < 500) {
                        shouldIntercept = false;
                    }
                }
                break;
        }

        Logger.debug(TAG, "touchEspressoTestDebug:    onInterceptTouchEvent - intercepting = " + shouldIntercept);

        // Called directly because an intercepted or child-handled event would otherwise never
        // reach this view's gesture logic.
        onTouchEvent(event);

        return shouldIntercept;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug(TAG, "touchEspressoTestDebug:    onTouchEvent");

        if (allUserProfiles.isEmpty() || !ready) {
            return false;
        }
    
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                Logger.debug(TAG, "touchEspressoTestDebug:    onTouchEvent() - action = ACTION_MOVE - coordinates = " + event.getX() + " | " + event.getY());

                // Moves are applied only for the pointer tracked at the last DOWN or MOVE, and
                // never for the first MOVE after a second finger lifts.
                if (!multiTouch && pointerId == event.getPointerId(event.getActionIndex())) {
                
                    // Converts the angle swept since the previous MOVE into segments, with the
                    // sign flipped so a counterclockwise drag gives a positive change.
                    if (rotating && selectedCircleIndex >= 0 && selectedCircleIndex < circleViews.size()) {
                        // Rotate the selected circle by the angle swept since the last move, in segments
                        float a2 = angleDelta(lastX, lastY, event.getX(), event.getY());
                        float angleDelta = (a2 / circleViews.get(selectedCircleIndex).getSingleSegmentRotationRadians()) * -1f;
                    
                        // Velocity is half the per-second rate of this move, clamped to ±16; e.g.
                        // 0.2 segments in 16 ms gives 1000 / 16 × 0.1 = 6.25. It is not resampled
                        // until 40 ms after the last sample time.
                        if (System.currentTimeMillis() - lastSampleTime > 40L) {
                            rotationVelocity = Math.min(Math.max(-16f, (1000f / (System.currentTimeMillis() - lastMoveTime)) * (angleDelta * 0.5f)), 16f);
                        }
                        float originalAngle = rotationAngles[selectedCircleIndex];
                        rotationAngles[selectedCircleIndex] += angleDelta;
                    
                        // A haptic tick fires whenever the angle crosses a half-segment boundary,
                        // i.e. its rounded value changes.
                        if (Math.round(originalAngle) != Math.round(rotationAngles[selectedCircleIndex])) {
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    } else if (zooming) {
                        // distDelta is positive when the finger moves toward the centre, which
                        // lowers the zoom; one spacing of radial travel changes it by one step.
                        float distDelta = distanceFromCenter(lastX, lastY) - distanceFromCenter(event.getX(), event.getY());
                        float originalZoom = currentZoom;
                        float zoomDelta = (distDelta / (circleSpacing)) * -1;
                    
                        if (System.currentTimeMillis() - lastSampleTime > 40L) {
                            zoomVelocity = Math.min(Math.max(-16, (1000f / (System.currentTimeMillis() - lastMoveTime)) * (zoomDelta * 0.5f)), 16);
                        }
                    
                        // Allow 0.15 of overscroll past either zoom limit
                        float widthRange = Math.min(visibleSlots, maxCircleIndex + 1);
                        // Clamped to 0.15 beyond each limit. E.g. maxCircleIndex 5 and 3 visible
                        // slots give 12 - 6 + 3 - 0.15 = 8.85 at the low end and 12.15 at the high
                        // end.
                        currentZoom = Math.min(
                                maxZoom + .15f, Math.max(
                                        currentZoom + zoomDelta,
                                        (maxZoom - (maxCircleIndex + 1)) - .15f + widthRange
                                )
                        );
                    
                        if (Math.round(originalZoom) != Math.round(currentZoom)) {
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    
                        Logger.debug(TAG, "touchEspressoTestDebug:    onTouchEvent() - action = ACTION_MOVE - detected _currentTouchIsZoomAction - oldZoomValue = " + originalZoom + " - _currentZoomValue = " + currentZoom);
                    
                    } else {
                        // An unclassified drag becomes a rotation once the chord from the down
                        // point reaches the slop; the ring is picked from the down point, not the
                        // current one. Rotation is tested first, so it wins when both apply.
                        float arcLength = Math.abs(arcLength(touchDownX, touchDownY, event.getX(), event.getY()));
                        if (arcLength >= touchSlopPx) {
                        
                            Logger.debug(TAG, "touchEspressoTestDebug:    onTouchEvent() - action = ACTION_MOVE - detected _currentTouchIsRotationAction");
                        
                            rotating = true;
                            zooming = false;
                            selectedCircleIndex = circleIndexAt(touchDownX, touchDownY);
                        
                        } else {
                        
                            // Otherwise a radial change of at least the slop makes it a zoom. Once
                            // set, the flags persist until release or the end of an animation.
                            float someDelta = Math.abs(distanceFromCenter(touchDownX, touchDownY) - distanceFromCenter(event.getX(), event.getY()));
                            if (someDelta >= touchSlopPx) {
                            
                                Logger.debug(TAG, "touchEspressoTestDebug:    onTouchEvent() - action = ACTION_MOVE - detected _currentTouchIsZoomAction - _currentZoomValue = " + currentZoom);
                            
                                rotating = false;
                                zooming = true;
                            }
                        }
                    }
                
                    Logger.debug(TAG, "radarViewVisibilityDebug:    onTouchEvent() - invalidate");
                    // Redraws so dispatchDraw applies the new angle or zoom.
                    invalidate();
                }
    
                // The sample time moves at most every 50 ms, which spaces out the velocity updates
                // above.
                if ((System.currentTimeMillis() - lastSampleTime) > 50) {
                    lastSampleTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                }
                lastMoveTime = System.currentTimeMillis();
                lastX = event.getX();
                lastY = event.getY();
                multiTouch = false;
                // The tracked pointer and the multiTouch reset let the next MOVE be applied.
                pointerId = event.getPointerId(event.getActionIndex());
    
                break;
        
            case MotionEvent.ACTION_UP:
                Logger.debug(TAG, "touchEspressoTestDebug:    onTouchEvent() - action = ACTION_UP - coordinates = " + event.getX() + " | " + event.getY());

                if (zooming) {
                    // Models a decay at 15 zoom steps per second²: t = |v| / 15 and travel = |v|t
                    // - 7.5t² = v² / 30. With v = 6 this gives t = 0.4 and travel 1.2, which only
                    // snaps; with v = 12 it gives 4.8 steps over 800 ms.
                    float t = Math.abs(zoomVelocity / -15f);
                    float snapMetric = -7.5f * (float) Math.pow(t, 2) + (Math.abs(zoomVelocity)) * t;
                    
                    if (zoomVelocity < 0) {
                        snapMetric *= -1;
                    }
                    
                    float widthRange = Math.min(visibleSlots, maxCircleIndex + 1);
                    //Check overflow
                    if (Math.round(currentZoom + snapMetric) > maxZoom) {
                        snapMetric = maxZoom - currentZoom;
                        t = Math.abs((2 * snapMetric) / zoomVelocity);
                    } else if (Math.round(currentZoom + snapMetric) < (maxZoom - (maxCircleIndex + 1)) + widthRange) {
                        snapMetric = (maxZoom - (maxCircleIndex + 1)) + widthRange - currentZoom;
                        t = Math.abs((2 * snapMetric) / zoomVelocity);
                    }
                    
                    // Only travel that rounds beyond one step uses the fling animator; anything
                    // smaller snaps to the nearest whole zoom in 250 ms.
                    if (Math.abs(Math.round(snapMetric)) > 1) {
                        float snapPos = Math.round(currentZoom + snapMetric);
                        animating = true;
                        zoomFlingAnimator.setInterpolator(new OvershootInterpolator());
                        zoomFlingAnimator.setFloatValues(currentZoom, snapPos);
                        zoomFlingAnimator.setDuration(Math.round(t * 1000));
                        zoomFlingAnimator.start();
                    } else {
                        animating = true;
                        zoomSnapInAnimator.setInterpolator(new OvershootInterpolator());
                        zoomSnapInAnimator.setFloatValues(currentZoom, Math.round(currentZoom));
                        zoomSnapInAnimator.setDuration(250);
                        zoomSnapInAnimator.start();
                    }
                } else if (rotating && selectedCircleIndex >= 0 && selectedCircleIndex < circleViews.size()) {
                    // Same model with a decay of 30 segments per second², travel v² / 60; at v =
                    // 16, t ≈ 0.533 and travel ≈ 4.27 segments, so it flings to the rounded
                    // target.
                    float t = Math.abs(rotationVelocity / -30f);
                    float snapMetric = -15f * (float) Math.pow(t, 2) + (Math.abs(rotationVelocity)) * t;

                    if (rotationVelocity < 0) {
                        snapMetric *= -1;
                    }

                    if (Math.abs(Math.round(snapMetric)) > 1) {
                        float snapPos = Math.round(snapMetric + rotationAngles[selectedCircleIndex]);
                        animating = true;
                        rotationFlingAnimator.setInterpolator(new OvershootInterpolator());
                        rotationFlingAnimator.setFloatValues(rotationAngles[selectedCircleIndex], snapPos);
                        rotationFlingAnimator.setDuration(Math.round(t * 1000));
                        rotationFlingAnimator.start();
                    } else {
                        animating = true;
                        rotationSnapInAnimator.setInterpolator(new OvershootInterpolator());
                        rotationSnapInAnimator.setFloatValues(rotationAngles[selectedCircleIndex], Math.round(rotationAngles[selectedCircleIndex]));
                        rotationSnapInAnimator.setDuration(250);
                        rotationSnapInAnimator.start();
                    }
                }

                // Without an animator the gesture ends here; otherwise the animator's end listener
                // clears the flags.
                if (!animating) {
                    selectedCircleIndex = -1;
                    rotating = false;
                    zooming = false;
                }

                multiTouch = false;
                break;
            case MotionEvent.ACTION_DOWN:
                Logger.debug(TAG, "touchEspressoTestDebug:    onTouchEvent() - action = ACTION_DOWN - coordinates = " + event.getX() + " | " + event.getY());

                // During an animation a new touch is refused unless the radar is zooming or the
                // touch lands on the ring being rotated. In those cases every animator is
                // cancelled, and the cancel flags keep the gesture going from the current value.
                if (animating) {
                    if (!zooming && !(rotating && selectedCircleIndex == circleIndexAt(event.getX(), event.getY()))) {
                        return false;
                    } else {
                        rotationFlingAnimator.cancel();
                        rotationSnapInAnimator.cancel();
                        zoomFlingAnimator.cancel();
                        zoomSnapInAnimator.cancel();
                    }
                }

                // Restarts the incremental tracking at this touch, so the first MOVE measures from
                // here.
                lastSampleTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                lastMoveTime = System.currentTimeMillis();
                lastX = event.getX();
                lastY = event.getY();
                pointerId = event.getPointerId(event.getActionIndex());
                multiTouch = false;

                break;

            // A second finger going down does not block moves; a finger lifting makes the next
            // MOVE be skipped, and the MOVE branch then clears the flag.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = true;
                break;
        }

        // Once the radar holds profiles and is ready, every event is consumed.
        return true;
    }

    /**
     * No gesture is going on: no circle is being rotated and the radar is not being zoomed.
     */
    public boolean isIdle() {
        return !rotating && !zooming;
    }

    /**
     * No fling or snap animation is running.
     */
    public boolean isSettled() {
        return !animating;
    }

    /**
     * Runs a moving fling or snap animation to its end value and keeps rotation and zoom.
     */
    public void stop() {
        // end() jumps each running animator to its final value and fires its end listener, so the
        // gesture flags clear before the state is saved.
        for (ValueAnimator animator : new ValueAnimator[]{rotationFlingAnimator, rotationSnapInAnimator, zoomFlingAnimator, zoomSnapInAnimator}) {
            if (animator.isRunning()) {
                animator.end();
            }
        }
        saveState();
    }

    // Persist current rotation angles and zoom level
    public void saveState() {
        // Writes the values restoreState reads back in the constructor.
        DataCachingManager.getInstance().setZoomAndLocation(currentZoom, rotationAngles);
    }
}
