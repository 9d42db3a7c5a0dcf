/*
 * Holds the views of one profile item in a RecyclerView. The constructor looks each view up once
 * by id, so binding code can read the fields instead of searching the item view again.
 */
package app.userprofile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.ResourceIds;
import com.example.myapp.Shared.CustomBackgroundImageButton;
import com.google.android.material.card.MaterialCardView;

/**
 * The view holder with references to the ui elements of an item view
 */
public class ProfileViewHolder extends RecyclerView.ViewHolder{

    /**
     * The item view itself, also kept by the base class as itemView.
     */
    public final View rootView;

    //container views
    public final MaterialCardView cardView;
    /**
     * Lottie animation view inside the item.
     */
    public final LottieAnimationView animationView;

    //image elements
    public final ImageView photoImage;
    public final View overlayView;
    public final ImageView badgeImage;
    /**
     * Four buttons of the same custom type, told apart only by their layout ids.
     */
    public final CustomBackgroundImageButton primaryButton;
    public final CustomBackgroundImageButton secondaryButton;
    public final CustomBackgroundImageButton tertiaryButton;
    public final CustomBackgroundImageButton quaternaryButton;
    public final View divider;

    //text elements
    public final TextView nameText;
    public final TextView ageText;
    public final TextView distanceText;
    public final TextView statusText;

    /**
     * findViewById returns null for an id absent from the inflated layout, so any field may be
     * null for a layout that lacks that view.
     */
    public ProfileViewHolder(View itemView)
    {
        // The base constructor must run first and stores the item view for RecyclerView.
        super(itemView);
        rootView = itemView;

        //container views
        cardView = rootView.findViewById(ResourceIds.profileItemCard);
        animationView = rootView.findViewById(ResourceIds.profileItemAnimation);

        photoImage = rootView.findViewById(ResourceIds.profileItemImage);
        overlayView = rootView.findViewById(ResourceIds.profileItemOverlay);
        badgeImage = rootView.findViewById(ResourceIds.profileItemBadge);
        primaryButton = rootView.findViewById(ResourceIds.profileItemPrimaryButton);
        secondaryButton = rootView.findViewById(ResourceIds.profileItemSecondaryButton);
        tertiaryButton = rootView.findViewById(ResourceIds.profileItemTertiaryButton);
        quaternaryButton = rootView.findViewById(ResourceIds.profileItemQuaternaryButton);
        divider = rootView.findViewById(ResourceIds.profileItemDivider);

        nameText = rootView.findViewById(ResourceIds.profileItemName);
        ageText = rootView.findViewById(ResourceIds.profileItemAge);
        distanceText = rootView.findViewById(ResourceIds.profileItemDistance);
        statusText = rootView.findViewById(ResourceIds.profileItemStatus);
    }
}
