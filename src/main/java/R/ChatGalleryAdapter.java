/*
 * Shows a profile's images as a RecyclerView list of animated image cells and reports taps as
 * image ids. The constructor and updateProfile both pass the profile through buildImageList, which
 * builds the list that every bind and id lookup reads. updateProfile swaps that list and the
 * profile together, and it asks for a full rebind only when the new list differs. Each bound cell
 * loads its image through ImageHelper. A tap calls the shared IndexListener with the image's id
 * and hidden flag until detachListener clears it.
 */
package R;

import app.userprofile.IndexListener;

import app.util.ImageHelper;
import app.util.Logger;

import app.text.StringUtils;

import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HiddenGalleryStatusIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.MainActivity;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.AnimatedMessageViewHolder;
import com.example.myapp.LayoutIds2;
import com.example.myapp.constants.Identifiers.ImageWidthIdentifier;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;

import app.notifications.NotificationManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ChatGalleryAdapter extends RecyclerView.Adapter {

    /**
     * Read at bind time for the slug, gender and hidden-gallery status; updateProfile replaces it.
     */
    private UserProfile profile;
    private IndexListener listener;

    /**
     * Holds UserProfileImage items. buildImageList never returns null, so after construction this
     * list is at worst empty.
     */
    private ArrayList images;

    public ChatGalleryAdapter(UserProfile profile, IndexListener listener) {
        this.profile = profile;
        this.listener = listener;
        this.images = buildImageList(profile);
    }

    /**
     * Copies the gallery only when its first entry has a non-empty URL; otherwise the result is
     * empty, including for a null profile. If no copied image is flagged as avatar and the
     * profile's avatar image is present with a non-default URL, that avatar goes first. Example:
     * gallery [A, B] with neither flagged, plus avatar X with a real URL, gives [X, A, B].
     */
    private ArrayList buildImageList(UserProfile profile) {
        boolean avatarPresent = false;
        ArrayList result = new ArrayList();

        if (profile != null && profile.getGallery() != null && profile.getGallery().length > 0 && StringUtils.isNotEmpty(profile.getGallery()[0].getUrl())) {
            result.addAll(Arrays.asList(profile.getGallery()));

            // Stops at the first avatar-flagged image, since one is enough to skip inserting the
            // separate avatar.
            for (Object image : result) {
                if (((UserProfileImage) image).isAvatar() == true) {
                    avatarPresent = true;
                    break;
                }
            }


            if ((result.isEmpty() || avatarPresent == false) && profile.getAvatarImage() != null && ImageHelper.isDefaultImageUrl(profile.getAvatarImage().getUrl()) == false) {
                result.add(0, profile.getAvatarImage());
            }
        }

        return result;
    }

    public void detachListener() {
        this.listener = null;
    }

    /**
     * Searches the list by image id. An unknown id returns 0, the same result as a match on the
     * first image, so callers cannot tell the two apart.
     */
    public int indexOfImageId(int imageId) {
        if (this.images != null) {

            for (int i = 0; i < this.images.size(); i++) {
                if (((UserProfileImage) this.images.get(i)).getImageId() == imageId) {
                    return i;
                }
            }
        }

        return 0;
    }

    public void bindImage(AnimatedMessageViewHolder holder, final int position) {
        // An out-of-range position or a holder without an image view leaves the cell untouched.
        if (this.images != null && holder.imageView != null && this.images.size() > 0 && position < this.images.size()) {
            String imgUrl = ((UserProfileImage) this.images.get(position)).getUrl();
            final String url = imgUrl;

            // The info button appears only on the viewer's own profile and only for images not yet
            // checked. Tapping it posts a notification built from this image's URL.
            if (DataCachingManager.getInstance().isCurrentUserSlug(this.profile.getSlug()) == true && ((UserProfileImage) this.images.get(position)).isChecked() == false) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(view -> {
                    HashMap data = NotificationManager2.getInstance().getStore().buildImageInfoNotification(url);
                    NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, data);
                });
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }

            Logger.debug("ChatviewRedesignedGalleryAdapter", "imageCacheDebug:    ChatviewRedesignedGalleryAdapter - onBindViewHolder() - position = " + position + " ; imgUrl = " + imgUrl + " ; imgId = " + ((UserProfileImage) this.images.get(position)).getImageId());
            // Clearing first keeps a recycled cell from showing the previous image while the new
            // one loads.
            holder.imageView.setImageDrawable(null);
            // Female profiles get the female placeholder; every other gender value falls back to
            // the male one.
            final int placeholderId = this.profile.getGenderIdentifier() == GenderIdentifier.FEMALE ? DrawableIds.placeholderFemale : DrawableIds.placeholderMale;

            // An image is drawn as hidden only if it is flagged hidden and the profile's hidden
            // gallery is not set to visible.
            final boolean isPhotoHidden = ((UserProfileImage) this.images.get(position)).isHidden() && this.profile.getHiddenGalleryStatusIdentifier() != HiddenGalleryStatusIdentifier.VISIBLE;
            holder.refreshAnimation();

            holder.animationView.setVisibility(View.VISIBLE);
            final int MAX_SIZE = ImageHelper.getInstance().getImageWidthForIdentifier(ImageWidthIdentifier.HALF_DISPLAY_WIDTH);
            ImageHelper.getInstance().displayImageInImageView(imgUrl, MAX_SIZE, true, false, isPhotoHidden, 0, holder.imageView, placeholderId, null, holder.animationView, null, null);

            final ChatGalleryAdapter adapter = this;
            // The handler reads adapter.images and adapter.listener at tap time, so it sees the
            // current list. Once detachListener has run, a tap does nothing, not even haptic
            // feedback.
            holder.itemView.setOnClickListener(view -> {
                if (adapter.listener != null) {
                    adapter.listener.onIndexChanged(((UserProfileImage) adapter.images.get(position)).getImageId(), ((UserProfileImage) adapter.images.get(position)).isHidden());
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            });
        }
    }

    @Override
    public AnimatedMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.chatGalleryItem, parent, false);

        return new AnimatedMessageViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImage((AnimatedMessageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the image id. A position past the list end gets the negated current
        // nanosecond time, a negative value that differs on each call.
        if (this.images != null && position < this.images.size()) {
            return ((UserProfileImage) this.images.get(position)).getImageId();
        }

        return -System.nanoTime();
    }

    /**
     * Builds the new list first, then compares it with the old one item by item using equals.
     * notify ends false only when both lists have the same non-zero size and every pair is
     * non-null and equal; an empty old list or a size change keeps it true.
     */
    public void updateProfile(UserProfile profile) {
        boolean notify = true;
        ArrayList newImages = buildImageList(profile);

        if (this.images != null && this.images.size() > 0 && this.images.size() == newImages.size()) {

            for (int i = 0; i < this.images.size(); i++) {
                if (this.images.get(i) == null || newImages.get(i) == null) {
                    notify = true;
                    Logger.debug("ChatviewRedesignedGalleryAdapter", "updateUserProfile notify item is not the same");
                    break;
                }

                if (((UserProfileImage) this.images.get(i)).equals(newImages.get(i))) {
                    notify = false;
                } else {
                    notify = true;
                    Logger.debug("ChatviewRedesignedGalleryAdapter", "updateUserProfile notify item is not the same");
                    break;
                }
            }
        } else {
            Logger.debug("ChatviewRedesignedGalleryAdapter", "updateUserProfile lists are not the same. notify? false");

        }

        // The profile and list are replaced even when no rebind is requested, so later binds and
        // taps use the new data.
        this.profile = profile;
        this.images = newImages;

        if (notify == true) {
            this.notifyDataSetChanged();
        }
    }
}
