/*
 * Lays out one ring of user avatars on a radar, drawn as a ring image with a white outline circle,
 * an avatar container and a text label. setProfiles stores the profiles and calls initialize,
 * which rebuilds one MyImageView per profile, queues its image load and click handler, and stacks
 * the ring, container and label. The parent is expected to call updateSubviews on each scale or
 * scroll change. That call picks the angular spacing from the current on-screen size, places at
 * most six avatars on a circle around the top, and undoes the parent's scale on avatars, outline
 * and label. clear empties the profiles and avatars but keeps the ring.
 */
package app.radar2;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.example.myapp.ColorStringIds;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DrawableIds;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.ImageOperations.MyImageView;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the spacing angle and the last parent scale between calls, so draw and
 * getSingleSegmentRotationRadians reflect the most recent updateSubviews.
 */
public class RadarCircleView extends ConstraintLayout {

    /**
     * Number of slots on each side of the center avatar, giving five fixed slots (center plus two
     * each way) and one extra slot while scrolling or shrunk.
     */
    private final int visibleSlots = 2;
    private final Paint strokePaint;
    private final float avatarSize, ringWidth, marginDp, imageSize, maxRadiusPx, minRadiusPx;
    /**
     * Scale used for avatars once the circle is smaller than minRadiusPx; it equals
     * initialRadarScale * densityDivisor / minRadiusPx.
     */
    private final float minScale; // for profile images
    private final ImageView ringImage;
    private final FrameLayout avatarContainer;
    /**
     * Angle between neighbouring avatar slots; starts at 60 degrees and is recomputed on every
     * updateSubviews call.
     */
    private float singleSegmentRotationRadians = (float) (Math.PI / 3);
    /**
     * Last parent scale passed to updateSubviews; draw divides stroke width and margin by it so
     * the outline keeps a constant on-screen size.
     */
    private float scale = 1f;
    private final int circleIndex;
    /**
     * Avatar views in profile order, rebuilt by initialize; index i here matches index i in
     * userProfiles.
     */
    private ArrayList imageViews;
    private final ArrayList userProfiles = new ArrayList();
    private TextView labelView;
    private final TouchListener clickListener;
    /**
     * Recomputed from the scroll position on each updateSubviews call.
     */
    private int centerIndex = 2; // index of the image shown at the center

    public RadarCircleView(int circleIndex, float boundingBoxSize, float avatarSize, float ringSize,
                           float marginDp, float initialRadarScale,
                           TouchListener clickListener) {
        super(MyApplication.getAppContext());
        // Without this the ViewGroup would skip draw and the outline circle would never appear;
        // the clipping flags let scaled avatars extend past the bounds.
        setWillNotDraw(false);
        setClipToPadding(false);
        setClipChildren(false);
        this.strokePaint = new Paint();
        this.circleIndex = circleIndex;
        this.imageSize = boundingBoxSize;
        this.avatarSize = avatarSize;
        this.ringWidth = ringSize;
        this.marginDp = marginDp;
        this.clickListener = clickListener;
        // Size thresholds compared with width * densityDivisor * scale in updateSubviews: below
        // minRadiusPx avatars are shrunk, above maxRadiusPx spacing is tightest.
        minRadiusPx = ringWidth * 2 * RadarView.densityDivisor + imageSize;
        maxRadiusPx = imageSize + ringWidth * 4 * RadarView.densityDivisor;
        minScale = 1f / (minRadiusPx / (initialRadarScale * RadarView.densityDivisor));

        ringImage = new ImageView(getContext());
        avatarContainer = new FrameLayout(getContext());
        labelView = new TextView(MyApplication.getAppContext());
        // Text is set at 2dp and later scaled by 5 / (densityDivisor * scale), so at a combined
        // factor of 1 it renders as 10dp.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 2);
        labelView.setLetterSpacing(0.05f);
        labelView.setTextColor(getResources().getColor(ColorStringIds.radarLabelText, null));
        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getVisibility() == VISIBLE && ringImage != null) {
            float baseOffset = 0f;
            // baseOffset is fixed at 0, so alpha is always 255 and the outline is drawn whenever
            // the view is visible.
            int alpha = Math.max(0, 255 - Math.round(baseOffset));
            if (alpha > 0) {
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
                strokePaint.setColor(Color.WHITE);
                strokePaint.setAlpha(alpha);
                // Dividing by densityDivisor * scale cancels the parent's scaling, keeping the
                // stroke about 1dp wide on screen.
                float strokeWidth = AppUtils.dpToPixels(1) / (RadarView.densityDivisor * scale);
                strokePaint.setStrokeWidth(strokeWidth);
                float circleCenterX = getWidth() / 2f;
                float circleCenterY = getHeight() / 2f;
                // Subtracting the stroke width and scaled margin keeps the whole stroke inside the
                // view and aligned with the ring image's inset.
                float outerRadius = (getWidth() / 2f) - strokeWidth - marginDp / scale;
                canvas.drawCircle(circleCenterX, circleCenterY, outerRadius, strokePaint);
            }
        }
        // Called after the circle so the ring, avatars and label are drawn on top of the outline.
        super.draw(canvas);
    }

    /**
     * Visibility is left unchanged; the next updateSubviews sees an empty list and hides the view.
     */
    public void clear() {
        userProfiles.clear();
        // Removing and re-adding the label makes it the last child, so it is drawn above
        // everything else.
        if (labelView != null) {
            removeView(labelView);
            addView(labelView);
        }
        if (imageViews != null) {
            for (Object o : imageViews) {
                MyImageView imageView = (MyImageView) o;
                avatarContainer.removeView(imageView);
            }
            imageViews.clear();
        }
    }

    /**
     * Returns null when the profile has no avatar image, otherwise the avatar URL; the profile
     * itself must not be null.
     */
    public String getProfileImageUrl(UserProfile userProfile) {
        String profileImgUrl = null;
        if (userProfile.getAvatarImage() != null) {
            profileImgUrl = userProfile.getAvatarImageUrl();
            Logger.debug("NewRadarCircle", "radarViewDebug:    NewRadarCircle - getImageUrlForUserProfile(" + userProfile.getUsername() + ") - profileImgUrl = " + profileImgUrl);
            Logger.debug("NewRadarCircle", "profileImgUrl = " + profileImgUrl);
        }
        return profileImgUrl;
    }

    public float getSingleSegmentRotationRadians() {
        return singleSegmentRotationRadians;
    }

    /**
     * The given list is copied, so later changes to the caller's list do not affect this view
     * until setProfiles is called again.
     */
    public void setProfiles(String label, List<UserProfile> userProfiles) {
        if (labelView != null) {
            labelView.setText(label);
        }
        this.userProfiles.clear();
        this.userProfiles.addAll(userProfiles);
        initialize();
    }

    /**
     * Layout params for the ring and container are only created the first time; later calls reuse
     * them and just rebuild the avatars.
     */
    private void initialize() {
        Logger.debug("NewRadarCircle", "radarDebugInitialize:    NewRadarCircle - _initialize() _circleIndex = " + circleIndex);
        ringImage.setImageResource(DrawableIds.radarRing);
        // A 0 by 0 size with all four edges tied to the parent makes the ring fill this view minus
        // the margin, which updateSubviews later rescales.
        if (ringImage.getLayoutParams() == null) {
            ConstraintLayout.LayoutParams image1LayoutParams = new ConstraintLayout.LayoutParams(
                    0, // MATCH_CONSTRAINT for width
                    0  // MATCH_CONSTRAINT for height
            );
            // Margin is rounded once here; updateSubviews replaces it with marginDp / scale.
            int inset = Math.round(marginDp);
            image1LayoutParams.setMargins(inset, inset, inset, inset);
            image1LayoutParams.topToTop = LayoutParams.PARENT_ID;
            image1LayoutParams.startToStart = LayoutParams.PARENT_ID;
            image1LayoutParams.endToEnd = LayoutParams.PARENT_ID;
            image1LayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            ringImage.setLayoutParams(image1LayoutParams);
        }
        // Takes the current width and height, so the container keeps whatever size this view had
        // on the first initialize call.
        if (avatarContainer.getLayoutParams() == null) {
            ConstraintLayout.LayoutParams image1LayoutParams = new ConstraintLayout.LayoutParams(
                    getWidth(),
                    getHeight()
            );

            avatarContainer.setLayoutParams(image1LayoutParams);
        }
        // Old avatars are detached from the container before new ones are created, so repeated
        // setProfiles calls do not pile up children.
        if (imageViews != null) {
            for (Object o : imageViews) {
                avatarContainer.removeView((MyImageView) o);
            }
            imageViews.clear();
        }
        // An empty profile list hides the whole circle instead of leaving a bare ring.
        if (userProfiles.size() > 0) {
            imageViews = createImageViews(userProfiles.size());
            addUserProfiles(imageViews);

            setVisibility(VISIBLE);
            Logger.debug("NewRadarCircle", "radarDebugInitialize:    NewRadarCircle - _initialize() _circleIndex = " + circleIndex + " setVisibility(VISIBLE)");
            // Re-adding in this order fixes the drawing order: ring at the bottom, avatars above
            // it, label on top.
            removeView(ringImage);
            addView(ringImage);
            removeView(avatarContainer);
            addView(avatarContainer);
            labelView.setMaxLines(1);
            labelView.setSingleLine();
            // Padding is a fifth of the intended size because the label is later scaled up by
            // about 5.
            int padding = Math.round(AppUtils.dpToPixels(4) / 5f);
            int paddingVert = Math.round(AppUtils.dpToPixels(1) / 5f);
            labelView.setPadding(padding, paddingVert, padding, paddingVert);
            labelView.setBackgroundResource(DrawableIds.radarLabelBackground);
            // A top pivot makes the label grow downward from its top edge when updateSubviews
            // scales it.
            labelView.setPivotY(0f);
            removeView(labelView);
            addView(labelView);
        } else {
            Logger.debug("NewRadarCircle", "radarDebugInitialize:    NewRadarCircle - _initialize() _circleIndex = " + circleIndex + " setVisibility(GONE)");
            // Hidden with GONE so it takes no space until profiles arrive.
            setVisibility(GONE);
        }
        invalidate();
    }

    /**
     * newScale is the parent's scale, alpha goes to the ring image, and scrollPosition counts
     * avatar steps, so 1.0 moves each avatar one slot; baseOffset is not read here.
     */
    public void updateSubviews(float newScale, float alpha, float baseOffset, float scrollPosition) {
        if (imageViews == null || imageViews.size() <= 0) {
            Logger.debug("NewRadarCircle", "radarDebugInitialize:    NewRadarCircle - updateSubviews() - _circleIndex" + circleIndex + " - setVisibility(GONE)");
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        scale = newScale; // the scale of the parent RadarView
        // Margin is divided by scale so the ring inset stays the same on screen as the parent
        // zooms.
        int inset = Math.round(marginDp / scale);
        if (ringImage != null && ringImage.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) ringImage.getLayoutParams()).setMargins(inset, inset, inset, inset);
        }
        float radarScalingFactor = RadarView.densityDivisor;
        // Radius of the avatar circle: half the width minus the margin, minus half the remaining
        // ring width, so avatars sit midway across the ring band.
        float desiredRadiusPx = centerX - marginDp / scale - (ringWidth / scale - marginDp / scale) * 0.5f;
        boolean isNotResized = true;
        // Large circle: by the law of cosines a chord c on radius R spans acos(1 - c^2 / 2R^2); c
        // is 2.3 times the avatar's on-screen radius r. For R = 100, r = 20, c = 46 gives about
        // 0.46 rad, under the 60 degree cap.
        if (getWidth() * radarScalingFactor * newScale > maxRadiusPx) {
            float maxAngle = (float) Math.min(Math.PI / 3, (float) Math.acos(1f - (Math.pow(avatarSize / scale / 2 * 2.3f, 2) / (Math.pow(desiredRadiusPx, 2) * 2f))));
            singleSegmentRotationRadians = maxAngle;
        } else if (getWidth() * radarScalingFactor * newScale > minRadiusPx) {
            // between the minimum and maximum radius the spacing shrinks linearly
            float diffRadius = (avatarSize / scale / 2) * 2 + (avatarSize / scale / 2) * 0.4827586f - (avatarSize / scale / 2) * 2.3f;
            // Between the thresholds the chord runs linearly from about 2.48r at minRadiusPx down
            // to 2.3r at maxRadiusPx; halfway it is 2.3r + 0.1827586r * 0.5, about 2.39r.
            float useRadius = (float) (avatarSize / scale / 2) * 2.3f + (diffRadius * (1f - (((getWidth() * radarScalingFactor * newScale) - minRadiusPx) / (maxRadiusPx - minRadiusPx))));
            float maxAngle = (float) Math.min(Math.PI / 3, (float) Math.acos(1f - (Math.pow(useRadius, 2) / (Math.pow(desiredRadiusPx, 2) * 2f))));
            singleSegmentRotationRadians = maxAngle;
        } else {
            // Small circle: fixed 60 degree spacing, avatars drawn at minScale instead of
            // counter-scaled.
            singleSegmentRotationRadians = (float) (Math.PI / 3);
            desiredRadiusPx = centerX - marginDp / scale - (ringWidth - marginDp) / scale * 0.5f;
            // Moves the radius outward by the difference between the full and minScale-shrunk
            // avatar radius, so the shrunk avatars' outer edges stay where full-size ones would
            // be.
            desiredRadiusPx = desiredRadiusPx + (avatarSize / scale / 2) - (avatarSize / scale / 2) * scale * minScale;
            isNotResized = false;
        }

        // Rounding gives the nearest whole step; the fraction left over, between -0.5 and 0.5,
        // becomes a partial rotation below.
        int integerScrollPosition = Math.round(scrollPosition);
        // The +2 means scrollPosition 0 puts profile 2 at the top; floorMod keeps negative scroll
        // positions in range. Example with 8 avatars and scroll 3.4: center 5, offset 0.4, slots 3
        // to 7.
        centerIndex = Math.floorMod(integerScrollPosition + visibleSlots, imageViews.size());
        float offset = scrollPosition - integerScrollPosition;
        float rotationOffset = offset * (singleSegmentRotationRadians);
        // Indices of the five fixed slots, wrapping around the list.
        int leftLL = (centerIndex - visibleSlots + imageViews.size()) % imageViews.size();
        int left = (centerIndex - (visibleSlots - 1) + imageViews.size()) % imageViews.size();
        int middle = (centerIndex) % imageViews.size();
        int right = (centerIndex + (visibleSlots - 1) + imageViews.size()) % imageViews.size();
        int rightRR = (centerIndex + visibleSlots + imageViews.size()) % imageViews.size();
        // A sixth avatar enters on the side the rotation moves toward, 3 steps from the center; in
        // the shrunk case with no offset it takes +3, and otherwise -1 matches no index.
        int leftOrRightPlusTwo = rotationOffset > 0 ? (centerIndex + (visibleSlots + 1) + imageViews.size()) % imageViews.size() :
                rotationOffset < 0 ? (centerIndex - (visibleSlots + 1) + imageViews.size()) % imageViews.size() :
                        !isNotResized ? (centerIndex + (visibleSlots + 1) + imageViews.size()) % imageViews.size() : -1;
        // At 3π/2 the sine is -1, so with y growing downward this angle is straight above the
        // center.
        float baseAngle = (float) (3 * (Math.PI / 2)); // top of the circle

        for (int i = 0; i < imageViews.size(); i++) {
            MyImageView subView = (MyImageView) imageViews.get(i);
            float angle = 0;
            float angleRadians = 0;
            boolean display = true;

            // When the list is short several slot indices coincide; this chain gives an avatar the
            // first slot it matches.
            if (i == leftLL) {
                angle = baseAngle - (2 * singleSegmentRotationRadians);
                angleRadians = angle - rotationOffset;
            } else if (i == left) {
                angle = baseAngle - singleSegmentRotationRadians;
                angleRadians = angle - rotationOffset;
            } else if (i == middle) {
                angle = baseAngle;
                angleRadians = angle - rotationOffset;
            } else if (i == right) {
                angle = baseAngle + singleSegmentRotationRadians;
                angleRadians = angle - rotationOffset;
            } else if (i == rightRR) {
                angle = baseAngle + 2 * singleSegmentRotationRadians;
                angleRadians = angle - rotationOffset;
            } else if (i == leftOrRightPlusTwo) {
                // Uses >= 0 so the shrunk case with zero offset lands on the +3 side, matching how
                // the index was chosen.
                angle = rotationOffset >= 0 ? baseAngle + 3 * singleSegmentRotationRadians : baseAngle - 3 * singleSegmentRotationRadians;
                angleRadians = angle - rotationOffset;
            } else {
                display = false;
            }
            if (display) {
                // Positions are relative to this view's center; subtracting half the avatar size
                // centers the avatar on that point.
                float x = (float) (centerX + (desiredRadiusPx * Math.cos(angleRadians)));
                float y = (float) (centerY + (desiredRadiusPx * Math.sin(angleRadians)));
                subView.setX(x - subView.getWidth() / 2f);
                subView.setY(y - subView.getHeight() / 2f);
                // 1 / scale cancels the parent's zoom so avatars keep a constant on-screen size;
                // when shrunk they use the fixed minScale.
                if (isNotResized) {
                    subView.setScaleX(1 / scale);
                    subView.setScaleY(1 / scale);
                } else {
                    subView.setScaleX(minScale);
                    subView.setScaleY(minScale);
                }
                // Adding 90 degrees makes the avatar at the top (270 degrees) upright, and each
                // other avatar turns by its angle from there.
                float rotation = (float) (angleRadians * (180 / Math.PI)) + 90; // so the center is facing outwards from the center
                subView.setRotation(rotation);
                subView.setVisibility(VISIBLE);
            } else {
                subView.setVisibility(GONE);
            }
        }

        if (labelView != null) {
            // Centered horizontally with a center pivot so scaling keeps it centered; vertical
            // position comes from the layout.
            labelView.setPivotX(Math.round(labelView.getWidth() / 2f));
            labelView.setX(getWidth() / 2f - labelView.getWidth() / 2f);
            // Makes up for the 2dp text and fifth-size padding set earlier, and cancels the
            // parent's scale.
            labelView.setScaleX(5 / (RadarView.densityDivisor * scale));
            labelView.setScaleY(5 / (RadarView.densityDivisor * scale));
        }
        ringImage.setAlpha(alpha);
        // Needed so the ring's new margins take effect on the next layout pass.
        ringImage.requestLayout();
    }


    /**
     * Views are only created while a context exists, so the returned list can be shorter than
     * profilesCount.
     */
    private ArrayList createImageViews(int profilesCount) {
        ArrayList imageViews = new ArrayList(profilesCount);
        for (int i = 0; i < profilesCount; i++) {
            if (getContext() != null) {
                MyImageView imgView = new MyImageView(MainActivity.getInstance());
                imgView.setAlwaysFadeIn(true);
                // Below Android 8.1 each avatar gets a style tag from resources; newer versions
                // skip it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    imgView.setTag(MyApplication.getAppContext().getString(StyleResourceIds.imageViewTag));
                }
                imgView.setForeground(ResourcesCompat.getDrawable(MyApplication.getAppContext().getResources(), DrawableIds.avatarForeground, MainActivity.getInstance().getTheme()));

                imageViews.add(imgView);
            }
        }
        return imageViews;
    }

    /**
     * Does nothing when there is no current user, leaving the views created but not attached to
     * the container.
     */
    private void addUserProfiles(ArrayList userProfilesImages) {
        Logger.debug("NewRadarCircle", "radarViewDebug:    NewRadarCircle - " + ("_addUserProfilesToCircle() - userProfiles.size"));
        ImageHelper imageHelper = ImageHelper.getInstance();
        if (userProfilesImages != null && DataCachingManager.getInstance().getCurrentUser() != null) {
            int index = 0;
            for (Object o : userProfilesImages) {
                MyImageView imageView = (MyImageView) o;
                // Each avatar is a square avatarSize pixels wide; params are only set if the view
                // has none.
                if ((imageView.getLayoutParams() == null)) {
                    LayoutParams imageView1LayoutParams = new LayoutParams(
                            Math.round(avatarSize),
                            Math.round(avatarSize)
                    );
                    imageView1LayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
                    imageView.setLayoutParams(imageView1LayoutParams);
                }
                // A copy of the loop index for the lambda. The profile is taken now, so a later
                // setProfiles or clear() call does not change what the runnable loads.
                int finalIndex = index;
                UserProfile profile = (UserProfile) userProfiles.get(finalIndex);
                // Posted to the view's queue so loading and click setup run on the UI thread after
                // the current pass, sized at an eighth of the display width.
                imageView.post(() -> {
                    String avatarImageUrl = getProfileImageUrl(profile);
                    int imgWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
                    Logger.debug("NewRadarCircle", "radarViewDebug:    NewRadarCircle - _addUserProfilesToCircle() - minImgWidth= " + imgWidth);
                    imageHelper.loadIntoView(avatarImageUrl, imgWidth, 0, true, imageView, 0);
                    // The drawable's alpha is checked because avatars always fade in; taps during
                    // the fade are ignored.
                    imageView.setOnClickListener(v -> {
                        // only react once the avatar is fully faded in
                        if (clickListener != null && imageView.getDrawable() != null && imageView.getDrawable().getAlpha() == 255) {
                            clickListener.onProfileClick(profile.getSlug(), profile.getUsername());
                        }
                    });
                });
                // Removing first makes sure the view is not added twice.
                avatarContainer.removeView(imageView);
                avatarContainer.addView(imageView);
                // Hidden until updateSubviews places it in a slot.
                imageView.setVisibility(GONE);
                index++;
            }
        }
    }

}
