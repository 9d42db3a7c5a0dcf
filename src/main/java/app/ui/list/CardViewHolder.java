/*
 * Fills a card list item. The constructor looks up each child view once, hides the badge and
 * starts or suppresses the Lottie animation. The set methods then fill the text fields and make
 * each one visible. Every setter, and the status icon update, first checks that the root and its
 * target view are non-null, so a layout without that view is skipped with no error. The status
 * icon comes from an hour-window state, computed from the cached last action date for the key and
 * date fields.
 */
package app.ui.list;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.StringIds;

import app.util.AppUtils;
import app.util.ImageHelper;

import java.util.Date;
import java.util.Random;

/**
 * ViewHolder for rendering cards with animation, badge, text fields and a status icon.
 * <p>
 * Supports low-memory fallbacks for pre-Android Oreo devices and picks the status icon
 * from the registration window state.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

    public final Random random = new Random();

    public final View root;
    public CardView cardView;
    public LottieAnimationView animationView;
    public ImageView iconImage;
    public TextView badgeView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView captionView;
    public TextView detailView;
    public final View footerView;
    /**
     * Only updateStatusIcon changes this view, and callers reach it through hideStatusIcon.
     */
    private final ImageView statusIcon;

    /**
     * Key and date are the inputs for the cached last action date lookup; a null or empty key
     * means the icon is never refreshed.
     */
    private String key;
    private Date date;


    public CardViewHolder(View itemView) {
        super(itemView);

        this.root = itemView;
        cardView      = root.findViewById(ResourceIds.cardView);
        animationView = root.findViewById(ResourceIds.cardAnimation);
        iconImage     = root.findViewById(ResourceIds.cardIcon);
        badgeView     = root.findViewById(ResourceIds.cardBadge);
        // The badge starts hidden, and only setBadgeCount shows it. No method here hides it again,
        // so it stays visible for later binds of this holder.
        badgeView.setVisibility(View.GONE);
        titleView     = root.findViewById(ResourceIds.cardTitle);
        subtitleView  = root.findViewById(ResourceIds.cardSubtitle);
        captionView   = root.findViewById(ResourceIds.cardCaption);
        detailView    = root.findViewById(ResourceIds.cardDetail);
        statusIcon    = root.findViewById(ResourceIds.cardStatusIcon);
        footerView    = root.findViewById(ResourceIds.cardFooter);

        refreshAnimation();
    }

    /**
     * With hideIcon true, the icon is hidden whatever the key is. With false and a null or empty
     * key, the icon keeps its current image and visibility.
     */
    private void updateStatusIcon(boolean hideIcon) {
        if ((root != null) && (statusIcon != null)) {
            if (hideIcon) {
                statusIcon.setVisibility(View.GONE);
            } else if (key != null && !key.isEmpty()) {
                int registrationStatus = AppUtils.getHourWindowState(DataCachingManager.getInstance().getLastActionDate(key,date));
                // State 0 gives the default drawable and 1 the error drawable. Any other value,
                // such as 2 or -1, gives the fallback drawable. The icon is made visible in all
                // three cases.
                switch(registrationStatus) {
                    case 0:
                        statusIcon.setImageDrawable(ImageHelper.getInstance().getDefaultImageDrawable());
                        break;
                    case 1:
                        statusIcon.setImageDrawable(ImageHelper.getInstance().getErrorImageDrawable());
                        break;
                    default:
                        statusIcon.setImageDrawable(ImageHelper.getInstance().getFallbackImageDrawable());
                }
                statusIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideStatusIcon() {
        updateStatusIcon(true);
    }

    public void setBadgeCount(int unreadCount) {
        if ((root != null) && (badgeView != null)) {
            // The count is shown as plain decimal text, so 0 shows "0"; it is neither hidden nor
            // capped.
            badgeView.setText(String.valueOf(unreadCount));
            // Any mask filter on the text paint is removed and the view is switched to a software
            // layer. If there is no filter, the layer type is left alone.
            if (badgeView.getPaint().getMaskFilter() != null) {
                badgeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                badgeView.getPaint().setMaskFilter(null);
            }
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public void setDetail(String text, boolean singleLine) {
        if ((root != null) && (detailView != null)) {
            detailView.setText(text);
            detailView.setSingleLine(singleLine);
            detailView.setMinLines(1);
            // When singleLine is true the text is capped at 1 line; otherwise it can wrap to at
            // most 5 lines. Minimum lines of 1 keeps the view one line tall even for empty text.
            detailView.setMaxLines((singleLine) ? 1 : 5);
            detailView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubtitle(String text, boolean singleLine) {
        if ((root != null) && (subtitleView != null)) {
            subtitleView.setText(text);
            subtitleView.setSingleLine(singleLine);
            subtitleView.setMinLines(1);
            subtitleView.setMaxLines((singleLine) ? 1 : 5);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setCaption(String text, boolean singleLine) {
        if ((root != null) && (captionView != null)) {
            captionView.setText(text);
            captionView.setSingleLine(singleLine);
            captionView.setMinLines(1);
            captionView.setMaxLines((singleLine) ? 1 : 5);
            captionView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title, boolean singleLine) {
        if ((root != null) && (titleView != null)) {
            titleView.setText(title);
            titleView.setSingleLine(singleLine);
            titleView.setMinLines(1);
            // Titles wrap to at most 2 lines, where the other text fields allow 5.
            titleView.setMaxLines((singleLine) ? 1 : 2);
            if (titleView.getPaint().getMaskFilter() != null) {
                titleView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                titleView.getPaint().setMaskFilter(null);
            }
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs at construction and can run again later, so each branch leaves the current state alone
     * when nothing needs to change.
     */
    public void refreshAnimation() {
        // if we have low memory and we're dealing with pre-Oreo...
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                && MyApplication.getInstance().hasLowMemory()) {
            // ...stop animation and display placeholder instead
            if (animationView.getDrawable() instanceof LottieDrawable) {
                // The composition is cleared only if one is loaded. Once the placeholder is set,
                // the drawable is no longer a LottieDrawable, so repeated low-memory calls do
                // nothing.
                if (((LottieDrawable) animationView.getDrawable()).getComposition() != null) {
                    ((LottieDrawable) animationView.getDrawable()).clearComposition();
                }
                animationView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
            }
        } else if (!animationView.isAnimating()) {
            // On API 26 and up, or when memory is not low, the animation is loaded and played only
            // if it is not already running. Repeated calls therefore do not restart playback, yet
            // a holder showing the placeholder gets its animation back once memory recovers.
            animationView.setAnimation(StringIds.lottieAnimation);
            animationView.playAnimation();
        }
    }
}
