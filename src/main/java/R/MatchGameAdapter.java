/*
 * Backs a card stack with the profiles cached for the match game, re-reading that cached list on
 * every count and item lookup. getView inflates or reuses a card, stores its MatchCardHolder in
 * the shared holder field, and only then calls loadAvatar, bindText and refreshAnimation. All
 * three act on that field, so they depend on getView setting it first. The first position is shown
 * as the raised top card. Later positions hide the overlay and show a desaturated locked image.
 */
package R;

import app.util.AppUtils;
import app.util.ImageHelper;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StringIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers.ImageWidthIdentifier;
import com.example.myapp.constants.Identifiers.UserListTypeIdentifier;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class MatchGameAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Points at the holder of the card being bound. Each getView call overwrites it, so it only
     * refers to the right card during that call.
     */
    private MatchCardHolder holder;

    public MatchGameAdapter(Context context) {
        this.context = context;
    }

    /**
     * Method for binding the UI elements based on the profile
     */
    private void bindText(UserProfile profile) {
        holder.nameText.setText(profile.getUsername());

        // Age is formatted through a string resource that takes the profile's age as its argument.
        String age = context.getString(StyleResourceIds.ageFormat, profile.getAge());
        holder.ageText.setText(age);

        // A null or empty city falls back to the unknown-city string resource.
        if (profile.getCity() != null && !profile.getCity().contentEquals("")) {
            holder.cityText.setText(profile.getCity());
        } else {
            holder.cityText.setText(StyleResourceIds.unknownCity);
        }
    }

    /**
     * Method used for loading the avatar for the current element
     */
    private void loadAvatar(UserProfile profile) {

        if (profile != null) {
            // The same avatar URL feeds both the main image and the locked image, which getView
            // has made grayscale.
            final String url = profile.getAvatarImage().getUrl();
            ImageHelper imgHelper = ImageHelper.getInstance();


            // Prepares the loading animation, which is then passed to displayImage below.
            refreshAnimation();

            holder.loadingAnimation.setVisibility(View.VISIBLE);
            final int MAX_SIZE = ImageHelper.getInstance().getImageWidthForIdentifier(ImageWidthIdentifier.FULL_DISPLAY_WIDTH);
            imgHelper.displayImage(url, MAX_SIZE, holder.avatarImage, holder.loadingAnimation, profile.getGenderIdentifier());
            imgHelper.displayImageInImageView(url, MAX_SIZE, false,false, false, 10, holder.lockedImage, 0, null, null, null, profile.getGenderIdentifier());
        }
    }

    @Override
    public UserProfile getItem(int position) {
        // Reads the cached match-game list on each call. A missing list or a position past its end
        // yields null.
        ArrayList matchers = DataCachingManager.getInstance().getProfilesForListType(UserListTypeIdentifier.MATCH_GAME);

        if (matchers != null && position < matchers.size()) {
            return (UserProfile) matchers.get(position);
        }

        return null;
    }

    /**
     * Method for refreshing the loading animation
     */
    public void refreshAnimation() {
        //On older Android versions, replace the animation with an image
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && MyApplication.getInstance().hasLowMemory()) {

            // On API 25 or lower with low memory, a loaded Lottie composition is cleared and
            // swapped for a static placeholder drawable.
            if (this.holder.loadingAnimation.getDrawable() instanceof LottieDrawable) {
                if (((LottieDrawable) this.holder.loadingAnimation.getDrawable()).getComposition() != null) {
                    ((LottieDrawable) this.holder.loadingAnimation.getDrawable()).clearComposition();
                }
                this.holder.loadingAnimation.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
            }
        } else {
            // Otherwise the animation is set and started only when it is not already running, so
            // repeated binds do not restart it.
            if (this.holder.loadingAnimation.isAnimating() == false) {
                this.holder.loadingAnimation.setAnimation(StringIds.matchGameLoadingAnimation);
                this.holder.loadingAnimation.playAnimation();
            }
        }
    }

    @Override
    public int getCount() {
        // The size is read from the cache on every call rather than stored.
        ArrayList matchers = DataCachingManager.getInstance().getProfilesForListType(UserListTypeIdentifier.MATCH_GAME);

        return matchers.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot, not the profile.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserProfile profile = getItem(position);
        View rowView = convertView;
        MatchCardHolder itemHolder;

        // A fresh row has its views looked up once and its holder stored as the tag. A reused row
        // takes its holder back from the tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(LayoutIds2.matchGameCard, parent, false);

            this.holder = new MatchCardHolder();
            this.holder.cardView = rowView.findViewById(ResourceIds.matchGameCard);
            this.holder.placeholder = rowView.findViewById(ResourceIds.matchGameOverlay);
            this.holder.nameText = rowView.findViewById(ResourceIds.matchGameName);
            this.holder.ageText = rowView.findViewById(ResourceIds.matchGameAge);
            this.holder.cityText = rowView.findViewById(ResourceIds.matchGameCity);
            this.holder.avatarImage = rowView.findViewById(ResourceIds.matchGameAvatar);
            this.holder.lockedImage = rowView.findViewById(ResourceIds.matchGameLockedImage);


            // Zero saturation turns the locked image grayscale. The filter is set once per
            // inflated row and stays on reuse.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            this.holder.lockedImage.setColorFilter(filter);

            this.holder.loadingAnimation = rowView.findViewById(ResourceIds.matchGameLoading);

            rowView.setTag(this.holder);
        } else {
            itemHolder = (MatchCardHolder) rowView.getTag();

            this.holder = itemHolder;
        }

        // The overlay shows only when a profile exists for this position.
        if (profile != null) {
            loadAvatar(profile);
            bindText(profile);
            this.holder.placeholder.setVisibility(View.VISIBLE);
        } else {
            this.holder.placeholder.setVisibility(View.GONE);
        }

        // Position 0 is the top card: it is raised by 2dp and has no locked image. Every other
        // card lies flat, hides the overlay set above and shows the locked image.
        if (position == 0) {
            this.holder.lockedImage.setVisibility(View.GONE);
            this.holder.cardView.setCardElevation(AppUtils.dpToPx(2, context));
        } else {
            this.holder.cardView.setCardElevation(AppUtils.dpToPx(0, context));
            this.holder.placeholder.setVisibility(View.INVISIBLE);
            this.holder.lockedImage.setVisibility(View.VISIBLE);
        }

        // Runs even when no profile was loaded, so a reused row still gets a running animation or
        // the placeholder.
        refreshAnimation();

        return rowView;
    }

    /**
     * View references for one card, kept as the row's tag.
     */
    public static class MatchCardHolder {
        MaterialCardView cardView;
        TextView nameText;
        TextView ageText;
        TextView cityText;

        ImageView avatarImage;
        ImageView lockedImage;
        View placeholder;

        LottieAnimationView loadingAnimation;
    }
}
