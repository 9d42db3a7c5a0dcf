/*
 * Shows one profile's images in a RecyclerView: images[0] is bound as a main image with name, city
 * and age, and the rest as gallery cells that get per-image controls when the profile is the
 * current user's. buildImageList turns the profile into the image list. getHeaderCount adds rows
 * for an optional header and footer, an add-image placeholder when padRows is set and there are
 * fewer than 11 images, and a blank fill cell under the compact layout, and getItemViewType places
 * those rows by position. Clicks go to the ProfileImageListener, and updateProfile swaps in new
 * data, refreshing when images or city differ.
 */
package R;

import app.ui.list.ButtonViewHolder;
import app.ui.list.TextViewHolder;

import app.userprofile.ProfileImageListener;
import app.userprofile.ProfileViewHolder;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import app.text.StringUtils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HiddenGalleryStatusIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StringIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class UserProfileGalleryAdapter extends RecyclerView.Adapter {

    /**
     * A profile whose slug equals this gets no photo click handlers and no quaternary button.
     */
    public static final String HELP_BOT_SLUG = "leaffair-help-bot";

    /**
     * When true, position 0 is the header row and every image row maps to images at position minus
     * one; only showHeader sets it.
     */
    private boolean hasHeader = false;
    /**
     * When true, the last position is the footer, and the fill and placeholder positions move up
     * by one.
     */
    private boolean hasFooter = false;
    /**
     * Allows the blank fill cell; getHeaderCount and getItemViewType decide when one is actually
     * added.
     */
    private boolean useCompactLayout = false;

    /**
     * Holds UserProfileImage entries and is never null, because buildImageList always returns a
     * list.
     */
    private ArrayList images;
    private UserProfile profile;
    private String headerText;
    /**
     * Set when a refresh has been posted for a shrunk list, so that only one is posted per shrink;
     * cleared once the count matches again.
     */
    private boolean notifyPending;
    /**
     * The count last returned by getItemCount, kept so the next call can detect that the list
     * shrank.
     */
    private int itemCount;
    /**
     * Enables the add-image placeholder row, which appears only while there are fewer than 11
     * images.
     */
    private boolean padRows;
    private ProfileImageListener listener;

    /**
     * The image list is built once here; later data arrives through updateProfile.
     */
    public UserProfileGalleryAdapter(UserProfile userProfile, boolean padRows, ProfileImageListener listener) {
        this.profile = userProfile;
        this.padRows = padRows;
        this.images = buildImageList(userProfile);
        this.listener = listener;
    }

    /**
     * Builds the entries the adapter shows, avatar first. A null profile gives an empty list. With
     * an avatar URL, slot 0 holds getAvatarImage(), unless a gallery entry flagged as avatar has a
     * non-empty URL, in which case the first such entry replaces it. Gallery entries are then
     * appended in order, skipping nulls, until the list reaches 11 plus its starting size: 12 with
     * an avatar, 11 without, so at most 11 gallery entries are appended. Example: an avatar URL
     * and 15 gallery images give 1 + 11 = 12 entries.
     */
    public static ArrayList buildImageList(UserProfile userProfile) {
        ArrayList imageList = new ArrayList();
        if (userProfile != null) {
            UserProfileImage[] _sortedGallery = userProfile.getGallery();
            if (userProfile.getAvatarImageUrl() != null) {
                imageList.add(userProfile.getAvatarImage());
            }
            if (_sortedGallery != null && _sortedGallery.length > 0) {
                if (imageList.size() >= 1) {
                    for (UserProfileImage image : _sortedGallery) {
                        if (image != null && image.isAvatar() && StringUtils.isNotEmpty(image.getUrl())) {
                            imageList.set(0, image);
                            break;
                        }
                    }
                }
                int maxImageCount = 11;
                if (imageList.size() > 0) {
                    maxImageCount += imageList.size();
                }

                // The entry copied into slot 0 is not skipped here, so it is appended again at its
                // gallery position if the cap allows.
                for (int x = 0; x < _sortedGallery.length; x++) {
                    if (imageList.size() < maxImageCount) {
                        UserProfileImage userProfileImage = _sortedGallery[x];
                        if (userProfileImage != null) {
                            imageList.add(userProfileImage);
                        }
                    }
                }
            }
        }
        return imageList;
    }

    @Override
    public int getItemCount() {
        // Reports images plus the extra rows from getHeaderCount. If the list shrank since the
        // last reported count, this call also posts a full refresh to the main looper. Example:
        // itemCount 8 with 2 extra rows means 6 images; if images drops to 4, this call reports
        // 4 + getHeaderCount() and posts notifyDataSetChanged.
        if (images != null) {
            // The next branch clears notifyPending once a call finds images.size() equal to the
            // previously reported count minus the current extra rows, so a later shrink can post
            // again.
            if (images.size() < itemCount - getHeaderCount() && !notifyPending) {
                notifyPending = true;
                // The refresh runs later on the main thread rather than inside this call, while
                // the count returned now already reflects the smaller list.
                new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
            } else if (images.size() == itemCount - getHeaderCount()) {
                notifyPending = false;
            }
            // With no images getHeaderCount is 0, so an empty list reports 0 rows even when a
            // header or footer is enabled.
            itemCount = images.size() + getHeaderCount();
        }
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // Non-image rows, and the main image row as well, get one fixed negative id per view type
        // rather than an image id. getItemViewType gives at most one row of each of those types,
        // so these ids do not repeat within a list.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_VIEW_TYPE_HEADER:
                return -1337;// a random arbitrary static unique ID
            case ITEM_VIEW_TYPE_FOOTER:
                return -1338;// a random arbitrary static unique ID
            case ITEM_VIEW_TYPE_FILL_ROW:
                return -1339;// a random arbitrary static unique ID
            case ITEM_VIEW_TYPE_PLACEHOLDER:
                return -1340;// a random arbitrary static unique ID
            case ITEM_VIEW_TYPE_MAIN_IMAGE:
                return -1341;// a random arbitrary static unique ID
            default: // NORMAL
                break;
        }
        int listPosition;
        if (hasHeader) {
            listPosition = position - 1; // set list position back by -1 to make up for the header always occupying slot 0.
        } else {
            listPosition = position;
        }
        if (images != null) {
            if (images.size() > listPosition) {
                UserProfileImage userProfileImage = (UserProfileImage) images.get(listPosition);
                if (userProfileImage != null) {
                    return userProfileImage.getImageId();
                }
            }
        }
        // -System.nanoTime() differs on each call, so a position with no image entry gets a
        // different id each time it is asked for.
        return -System.nanoTime(); // negative fallback id
    }

    /**
     * View type codes returned by getItemViewType and matched in getItemId, onCreateViewHolder and
     * onBindViewHolder.
     */
    final int ITEM_VIEW_TYPE_NORMAL = 0;
    final int ITEM_VIEW_TYPE_FILL_ROW = 1; // for filling an empty 2 column row
    final int ITEM_VIEW_TYPE_HEADER = 2;
    final int ITEM_VIEW_TYPE_FOOTER = 3;
    final int ITEM_VIEW_TYPE_MAIN_IMAGE = 4; // first image, shown with the profile details
    final int ITEM_VIEW_TYPE_PLACEHOLDER = 5; // for filling an empty (2-column placeholder) ROW


    /**
     * Called from the RecyclerView.Adapter stack to dictate which inflated layout will be used to display the data in that element.
     *
     * @param position position requested from the adapter
     * @return the view type for the position
     */

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so the header and footer win over the main-image rule, and fill
        // wins over placeholder. Each call also runs getItemCount, which may post a refresh.
        if (hasHeader && position == 0) return ITEM_VIEW_TYPE_HEADER; // header row is always top row in view
        if (hasFooter && position == getItemCount() - 1) return ITEM_VIEW_TYPE_FOOTER;
        // The main image is always images[0]: it sits at position 1 under a header, and at 0
        // otherwise.
        if (hasHeader && position == 1 || !hasHeader && position == 0) return ITEM_VIEW_TYPE_MAIN_IMAGE;
        // if the last item is alone in the list, then fill it with an empty indicator view to fill out one row
        boolean isLastPosition = position == getItemCount() - (hasFooter ? 2 : 1);
        boolean padForTwoColumnPlaceholder = false;
        // Uses the same placeholder rule as getHeaderCount, so the row counts and the row types
        // agree.
        if (padRows && images.size() < 11) {
            padForTwoColumnPlaceholder = true;
        }
        // Equivalent to asking whether the images after the first, plus one when a placeholder is
        // added, are odd in number. Example: padding with 5 images gives 4 + 1 = 5, so the result
        // is true; without padding, 12 images give 11, also true.
        boolean fillBecauseItDoesntFitEvenly = images.size() % 2 == (padForTwoColumnPlaceholder ? 1 : 0);
        boolean paddedRow = false;
        if (padForTwoColumnPlaceholder) {
            // The placeholder is counted back from the end: one row for itself, one more when a
            // fill cell follows it (compact layout and fillBecauseItDoesntFitEvenly), one more for
            // the footer. Example: header, footer,
            // padRows, compact layout and 4 images give 7 rows (header, main, 3 images,
            // placeholder, footer). No fill is needed, so adjustByRows is 2 and the placeholder
            // sits at position 5.
            int inflatedPosition = getItemCount();
            int adjustByRows = 1;
            if (!hasFooter) {
                if (!(useCompactLayout && fillBecauseItDoesntFitEvenly)) {
                    adjustByRows = 1;
                } else {
                    adjustByRows = 2;
                }
            } else {
                if (!(useCompactLayout && fillBecauseItDoesntFitEvenly)) {
                    adjustByRows = 2;
                } else {
                    adjustByRows = 3;
                }
            }
            paddedRow = position == inflatedPosition - adjustByRows;
        }
        // Example: a header, no footer, padRows, the compact layout and 5 images give 8 rows:
        // header at 0, main image at 1, images at 2 to 5, placeholder at 6 (8 minus 2) and fill at
        // 7.
        if (useCompactLayout && fillBecauseItDoesntFitEvenly && isLastPosition) {
            return ITEM_VIEW_TYPE_FILL_ROW;
        }
        if (paddedRow) {
            return ITEM_VIEW_TYPE_PLACEHOLDER;
        }
        // Any other row shows images[position], or images[position - 1] under a header.
        return ITEM_VIEW_TYPE_NORMAL;
    }

    /**
     * Click handlers attached in onBindViewHolder read this field when clicked, not when bound, so
     * they use whatever listener is set at that moment.
     */
    public void clearListener(){
        this.listener = null;
    }

    /**
     * dynamically calculated header layout row count returned here
     *
     * @return count of layout items which are NOT normal list items (like header view, footer view, along with blank views to pad out [filling a row] the column view)
     */

    public int getHeaderCount() {
        // Counts the header and footer, plus one placeholder when padRows holds and there are
        // fewer than 11 images, plus one fill cell under the compact layout when the parity rule
        // in getItemViewType calls for it. Example: no header or footer, compact, no padding and 6
        // images give 1; with padRows and 5 images it gives 2 (placeholder and fill). An empty
        // list gives 0, so header and footer rows vanish along with the images.
        if (images != null && images.size() > 0) {
            int headerRowCount = (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
            if (padRows && images.size() < 11) {
                ++headerRowCount;
                if (useCompactLayout && images.size() % 2 != 0) { // extra placeholder space
                    ++headerRowCount;
                }
            } else {
                if (useCompactLayout && images.size() % 2 == 0) {
                    ++headerRowCount;
                }
            }
            return headerRowCount;
        } else {
            return 0;
        }
    }

    public int getImageCount() {
        // Calls getItemCount, so it may post a refresh. Since that call has just set itemCount to
        // images.size() plus the extra rows, this returns images.size(); Math.max keeps the result
        // at 0 or more.
        int imageCount = getItemCount() - getHeaderCount();
        return Math.max(imageCount, 0);
    }

    /**
     * Sets whether the compact layout is used, which fills out the last row with a blank view.
     *
     * @param useCompactLayout whether to use the compact layout
     */
    public void setUseCompactLayout(boolean useCompactLayout) {
        // Sends no change notification; row counts and types use the new value from their next
        // call.
        this.useCompactLayout = useCompactLayout;
    }

    public void showHeader(String headerText) {
        // Sends no notification either. A null headerText is allowed; binding then leaves the
        // title as the layout or the last bind set it.
        this.hasHeader = true;
        this.headerText = headerText;
    }

    /**
     * ViewHolder that is returned in onCreateViewHolder depends on the viewType parameter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only HEADER and FOOTER get their own layouts. Main, fill, placeholder and normal rows
        // all inflate the image item layout into a ProfileViewHolder, which is what
        // onBindViewHolder casts those types to. Inflation uses MainActivity's instance as its
        // context rather than the parent's.
        Logger.log("UserProfileRedesignedGalleryAdapter", "userProfileGalleryDebug:     UserProfileRedesignedGalleryAdapter - onCreateViewHolder()");
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            Logger.log("UserProfileRedesignedGalleryAdapter", "userProfileGalleryDebug:     UserProfileRedesignedGalleryAdapter - onCreateViewHolder() - viewType = ITEM_VIEW_TYPE_HEADER");
            View v = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.gallery_header, parent, false);
            return new TextViewHolder(v);
        } else if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            Logger.log("UserProfileRedesignedGalleryAdapter", "userProfileGalleryDebug:     UserProfileRedesignedGalleryAdapter - onCreateViewHolder() - viewType = ITEM_VIEW_TYPE_FOOTER");
            View v = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.gallery_footer, parent, false);
            return new ButtonViewHolder(v);
        } else {
            Logger.log("UserProfileRedesignedGalleryAdapter", "userProfileGalleryDebug:     UserProfileRedesignedGalleryAdapter - onCreateViewHolder() - viewType = NORMAL");
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.gallery_image_item, parent, false);
            return new ProfileViewHolder(itemView);
        }
    }

    /**
     * The holder passed in was created in onCreateViewHolder for the view type of the position,
     * so it is cast to that type and bound.
     */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Logger.log("UserProfileRedesignedGalleryAdapter", "userProfileGalleryDebug:     UserProfileRedesignedGalleryAdapter - onBindViewHolder(position = " + position + ")");

        // Holders are recycled between rows, so the image branches below set view visibility
        // explicitly on every bind instead of relying on the inflated state.
        int viewType = getItemViewType(position);
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            TextViewHolder headerViewHolder = (TextViewHolder) viewHolder;
            if (headerText != null){
                headerViewHolder.setTitle(headerText);
            }
        } else if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            ButtonViewHolder footerHolder = (ButtonViewHolder) viewHolder;
            int padding = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.gallery_footer_padding_bottom);
            // Bottom padding comes from a dimension resource and is reapplied on each bind; the
            // other sides are set to 0.
            footerHolder.itemView.setPadding(0, 0, 0, padding);
        } else if (viewType == ITEM_VIEW_TYPE_FILL_ROW){
            ProfileViewHolder blankViewHolder = (ProfileViewHolder) viewHolder;
            // INVISIBLE keeps the cell's space in the grid while drawing nothing, and the photo
            // click handler is removed.
            blankViewHolder.itemView.setVisibility(View.INVISIBLE);
            blankViewHolder.animationView.setVisibility(View.GONE);
            blankViewHolder.photoImage.setOnClickListener(null);
            blankViewHolder.photoImage.setVisibility(View.GONE);
            blankViewHolder.badgeImage.setVisibility(View.GONE);
            blankViewHolder.primaryButton.setVisibility(View.GONE);
            blankViewHolder.secondaryButton.setVisibility(View.GONE);
            blankViewHolder.tertiaryButton.setVisibility(View.GONE);
            blankViewHolder.statusText.setVisibility(View.GONE);
            blankViewHolder.quaternaryButton.setVisibility(View.GONE);
        } else if (viewType == ITEM_VIEW_TYPE_PLACEHOLDER) {
            ProfileViewHolder placeholderViewHolder = (ProfileViewHolder) viewHolder;
            placeholderViewHolder.animationView.setVisibility(View.GONE);
            placeholderViewHolder.badgeImage.setVisibility(View.GONE);
            placeholderViewHolder.primaryButton.setVisibility(View.GONE);
            placeholderViewHolder.secondaryButton.setVisibility(View.GONE);
            placeholderViewHolder.tertiaryButton.setVisibility(View.GONE);
            placeholderViewHolder.statusText.setVisibility(View.GONE);
            placeholderViewHolder.quaternaryButton.setVisibility(View.GONE);
            placeholderViewHolder.cardView.setCardElevation(0f); // no elevation
            // No image is loaded for this row; the add-image icon is set directly.
            placeholderViewHolder.photoImage.setImageResource(DrawableIds.ic_add_image);
            placeholderViewHolder.photoImage.setOnClickListener((view) -> {
                // Passes true when the profile's gallery is null or empty, and false otherwise.
                listener.onGalleryStateChanged(profile.getGallery() == null || profile.getGallery().length == 0);
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
        } else if (viewType == ITEM_VIEW_TYPE_MAIN_IMAGE) {
            ProfileViewHolder mainViewHolder = (ProfileViewHolder) viewHolder;
            mainViewHolder.animationView.setVisibility(View.VISIBLE);
            mainViewHolder.photoImage.setVisibility(View.VISIBLE);
            mainViewHolder.badgeImage.setVisibility(View.GONE);
            mainViewHolder.primaryButton.setVisibility(View.GONE);
            mainViewHolder.secondaryButton.setVisibility(View.GONE);
            mainViewHolder.tertiaryButton.setVisibility(View.GONE);
            mainViewHolder.quaternaryButton.setVisibility(View.GONE);
            mainViewHolder.nameText.setVisibility(View.GONE);
            MaterialCardView cardView = mainViewHolder.cardView;
            if (cardView != null) {
                cardView.setCardElevation(0f);
            }
            if (hasHeader) {
                position -= 1; // set list position back by -1 to make up for the header always occupying slot 0.
            }
            // Content is bound only when images[0] exists; otherwise the holder keeps just the
            // visibility changes above.
            if (images != null && images.size() > position && images.get(position) != null) {
                mainViewHolder.nameText.setText(profile.getUsername());
                TextView cityText = mainViewHolder.distanceText;
                if (cityText != null) {
                    cityText.setText(profile.getCity());
                }
                if (mainViewHolder.ageText != null) {
                    String ageLabel = MyApplication.getInstance().getResources().getString(StringIds.age_label, profile.getAge());
                    mainViewHolder.ageText.setText(ageLabel);
                }
                UserProfileImage mainImage = (UserProfileImage) images.get(position);
                int placeholderColor = ColorStringIds.image_placeholder;
                // The help bot profile gets no click handler on its main image.
                if (!HELP_BOT_SLUG.equals(profile.getSlug())) {
                    // Opens images[0] by its id when that id is non-zero; otherwise it falls back
                    // to images[1]. Example: images[0] has id 0 and images[1] has id 42, so the
                    // click opens 42.
                    mainViewHolder.photoImage.setOnClickListener((view) -> {
                        if (mainImage.getImageId() != 0) {
                            listener.onImageLoaded(mainImage.getImageId(), mainImage.isHidden());
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            return;
                        }
                        // the main image has no id, so open the next gallery image instead
                        if (images.size() >= 2 && images.get(1) != null
                                && ((UserProfileImage) images.get(1)).getImageId() != 0) {
                            listener.onImageLoaded(((UserProfileImage) images.get(1)).getImageId(),
                                    ((UserProfileImage) images.get(1)).isHidden());
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    });
                }
                // Decides below whether the status text with its delete action is shown.
                boolean ownProfile = DataCachingManager.getInstance().isCurrentUserSlug(profile.getSlug());
                // On API 25 and below with reduced animations, a static loading drawable replaces
                // the Lottie drawable. Otherwise the loading animation is applied when
                // animationView.isAnimating() is false.
                if (Build.VERSION.SDK_INT <= 25 && MyApplication.getInstance().hasLowMemory()) {
                    // use a static loading drawable instead of the animation
                    if (mainViewHolder.animationView.getDrawable() instanceof LottieDrawable) {
                        if (((LottieDrawable) mainViewHolder.animationView.getDrawable()).getComposition() != null) {
                            ((LottieDrawable) mainViewHolder.animationView.getDrawable()).clearComposition();
                        }
                        mainViewHolder.animationView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
                    }
                } else if (!mainViewHolder.animationView.isAnimating()) {
                    mainViewHolder.animationView.setAnimation(StyleResourceIds.loading_animation);
                    mainViewHolder.animationView.playAnimation();
                }
                mainViewHolder.animationView.setVisibility(View.VISIBLE);
                // The main image is requested at full display width, while gallery cells use half
                // width.
                int displayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.FULL_DISPLAY_WIDTH);
                ImageHelper.getInstance().displayImageInImageView(mainImage.getUrl(), displayWidth, true, false, false, 0, mainViewHolder.photoImage, placeholderColor, null, mainViewHolder.animationView, null, profile.getGenderIdentifier());
                // The badge was set GONE at the start of this branch, so a recycled holder shows
                // it only when this test passes.
                if (AppUtils.isPremiumUsUser(profile) && !DataCachingManager.isHelpBotSlug(profile.getSlug())) {
                    mainViewHolder.badgeImage.setVisibility(View.VISIBLE);
                }
                // Only on the current user's own profile does an unchecked main image show the
                // status text, whose click passes the image to onImageDeleted. Otherwise the text
                // is hidden, so a recycled holder does not keep it.
                if (ownProfile && !mainImage.isChecked()) {
                    mainViewHolder.statusText.setVisibility(View.VISIBLE);
                    mainViewHolder.statusText.setOnClickListener((view) -> {
                        listener.onImageDeleted(mainImage);
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    });
                } else {
                    mainViewHolder.statusText.setVisibility(View.GONE);
                }
                View overlayView = mainViewHolder.overlayView;
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
            }
        } else {
            //NORMAL
            boolean blurred = true;
            ProfileViewHolder normalViewHolder = (ProfileViewHolder) viewHolder;
            normalViewHolder.animationView.setVisibility(View.VISIBLE);
            normalViewHolder.photoImage.setVisibility(View.VISIBLE);
            normalViewHolder.badgeImage.setVisibility(View.GONE);
            normalViewHolder.quaternaryButton.setVisibility(View.GONE);
            if (hasHeader) {
                position -= 1; // set list position back by -1 to make up for the header always occupying slot 0.
            }
            // An out-of-range position or a null entry only logs, leaving the holder with the
            // visibility set above.
            if (images != null && images.size() > position) {
                UserProfileImage userProfileImage = (UserProfileImage) images.get(position);
                if (userProfileImage != null) {
                    if (!HELP_BOT_SLUG.equals(profile.getSlug())) {
                        normalViewHolder.photoImage.setOnClickListener((view) -> {
                            listener.onImageLoaded(userProfileImage.getImageId(), userProfileImage.isHidden());
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        });
                    }
                    // On the user's own profile, each image gets controls. The primary button
                    // passes the id and hidden flag to onImageVisibilityChanged, the secondary
                    // passes the id and avatar flag to onImageOrderChanged, and the tertiary
                    // passes the image to onImageAdded.
                    if (DataCachingManager.getInstance().isCurrentUserSlug(profile.getSlug())) {
                        // now set up the controls over gallery
                        if (userProfileImage.isChecked()) {
                            normalViewHolder.statusText.setVisibility(View.GONE);
                        } else {
                            normalViewHolder.statusText.setVisibility(View.VISIBLE);
                            normalViewHolder.statusText.setOnClickListener((view) -> {
                                listener.onImageDeleted(userProfileImage);
                                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            });
                        }
                        normalViewHolder.primaryButton.setOnClickListener((view) -> {
                            listener.onImageVisibilityChanged(userProfileImage.getImageId(), userProfileImage.isHidden());
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        });
                        normalViewHolder.secondaryButton.setOnClickListener((view) -> {
                            listener.onImageOrderChanged(userProfileImage.getImageId(), userProfileImage.isAvatar());
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        });
                        normalViewHolder.tertiaryButton.setVisibility(View.VISIBLE);
                        normalViewHolder.tertiaryButton.setOnClickListener((view) -> {
                            listener.onImageAdded(userProfileImage);
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        });
                        // For the avatar, the primary button is hidden and the secondary shows the
                        // active avatar icon and color. For other images, the primary shows the
                        // hidden or visible icon, and the secondary appears only when the image is
                        // not hidden.
                        if (userProfileImage.isAvatar()) {
                            normalViewHolder.primaryButton.setVisibility(View.GONE);
                            normalViewHolder.secondaryButton.setImageResource(DrawableIds.ic_avatar_active);
                            int bgColor = ResourcesCompat.getColor(MyApplication.getInstance().getResources(), ColorStringIds.avatar_active_background, null);
                            normalViewHolder.secondaryButton.setCustomBackgroundColor(bgColor);
                            blurred = false;
                        } else {
                            normalViewHolder.secondaryButton.setImageResource(DrawableIds.ic_avatar_inactive);
                            int bgColor = ResourcesCompat.getColor(MyApplication.getInstance().getResources(), ColorStringIds.avatar_inactive_background, null);
                            normalViewHolder.secondaryButton.setCustomBackgroundColor(bgColor);
                            normalViewHolder.primaryButton.setVisibility(View.VISIBLE);
                            if (userProfileImage.isHidden()) {
                                normalViewHolder.secondaryButton.setVisibility(View.GONE);
                                normalViewHolder.primaryButton.setImageResource(DrawableIds.ic_image_hidden);
                            } else {
                                normalViewHolder.secondaryButton.setVisibility(View.VISIBLE);
                                normalViewHolder.primaryButton.setImageResource(DrawableIds.ic_image_visible);
                                blurred = false;
                            }
                        }
                    } else { // not rendering controls because we're not viewing our own gallery
                        // On another user's profile all owner controls are hidden, and the
                        // quaternary button, which calls onImageSelected, appears only for
                        // unblurred images on profiles other than the help bot.
                        normalViewHolder.primaryButton.setVisibility(View.GONE);
                        normalViewHolder.secondaryButton.setVisibility(View.GONE);
                        normalViewHolder.tertiaryButton.setVisibility(View.GONE);
                        normalViewHolder.statusText.setVisibility(View.GONE);
                        if (!userProfileImage.isHidden() || profile.getHiddenGalleryStatusIdentifier() == HiddenGalleryStatusIdentifier.VISIBLE) {
                            blurred = false;
                        }
                        if (blurred || HELP_BOT_SLUG.equals(profile.getSlug())) {
                            normalViewHolder.quaternaryButton.setVisibility(View.GONE);
                        } else {
                            normalViewHolder.quaternaryButton.setVisibility(View.VISIBLE);
                            normalViewHolder.quaternaryButton.setOnClickListener((view) -> {
                                listener.onImageSelected(userProfileImage);
                                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            });
                        }
                    }
                    {
                        // now set up the gallery image itself
                        int displayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.HALF_DISPLAY_WIDTH);
                        // blurred is passed on to displayImageInImageView together with the half
                        // display width.
                        ImageHelper.getInstance().displayImageInImageView(userProfileImage.getUrl(), displayWidth, true, false, blurred, 0, normalViewHolder.photoImage, ColorStringIds.image_placeholder, null, normalViewHolder.animationView, null, null);
                    }
                } else {
                    Logger.log("UserProfileRedesignedGalleryAdapter", "userProfileImage null");
                }
            } else {
                Logger.log("UserProfileRedesignedGalleryAdapter", "_sortedGallery size error. listPosition: " + position);
            }
        }
    }

    // just adapter updating of the images displayed
    public void updateProfile(UserProfile userProfile) {
        // The new list is compared with the old one only when both have the same non-zero size.
        // Any null or unequal pair forces a refresh, and if every pair is equal a changed city,
        // checked only when the old profile has one, also forces it. A size difference or an empty
        // old list always refreshes. Example: an old list of 4 equal to the new one, with the same
        // city, gives no refresh even if other profile fields changed.
        boolean notify = false;
        ArrayList newImageList = buildImageList(userProfile);
        if (images != null && images.size() > 0 && images.size() == newImageList.size()) {
            for (int x = 0; x < images.size(); x++) {
                if (images.get(x) == null || newImageList.get(x) == null || !images.get(x).equals(newImageList.get(x))) {
                    notify = true;
                    Logger.log("UserProfileRedesignedGalleryAdapter", "updateUserProfile notify item is not the same");
                    break;
                }
            }
            if (!notify && profile != null && profile.getCity() != null) {
                // userProfile cannot be null here: its list has the same non-zero size as the old
                // one, and a null profile yields an empty list.
                if (!profile.getCity().equals(userProfile.getCity())) {
                    notify = true;
                }
            }
        } else {
            Logger.log("UserProfileRedesignedGalleryAdapter", "updateUserProfile lists are not the same. notify? " + false);
            notify = true;
        }
        // The profile and list are replaced even when no refresh is sent, so the next bind of any
        // row reads the new data.
        profile = userProfile;
        images = newImageList;
        if (notify) {
            notifyDataSetChanged();
        }
    }


}
