package app.ui.list;

import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.StringIds;
import com.example.myapp.UserInterface.Shared.MyCircularFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.ImageHelper;

/**
 * ViewHolder for displaying an avatar image within a list item.
 * Includes support for showing either a static image or an animated Lottie animation,
 * depending on memory conditions.
 */
public class AvatarViewHolder extends RecyclerView.ViewHolder {

    public MyCircularFrameLayout frameLayout;
    public CircleImageView avatarImage;
    public LottieAnimationView animationView;


    /**
     * Constructs a new AvatarViewHolder and initializes avatar views.
     *
     * @param itemView The root view of the list item.
     */
    public AvatarViewHolder(View itemView) {
        super(itemView);

        frameLayout    =  itemView.findViewById(ResourceIds.avatarFrame);
        avatarImage    = itemView.findViewById(ResourceIds.avatarImage);
        // These casts throw ClassCastException if the layout uses other view types for these ids.
        animationView  = itemView.findViewById(ResourceIds.avatarAnimation);

        // Runs at construction, so a new holder starts out playing or showing the placeholder.
        refreshAnimation();
    }

    /**
     * Refreshes the animation playback based on memory conditions and SDK version.
     * Stops animation and shows a placeholder drawable on pre-Oreo devices when memory is low.
     * Otherwise, starts the Lottie animation if it is not already running.
     */
    public void refreshAnimation() {
        // if we have low memory and we're dealing with pre-Oreo...
        if (  Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
              && MyApplication.getInstance().hasLowMemory()) {
            // ...stop animation and display placeholder instead
            if (animationView.getDrawable() instanceof LottieDrawable) {
                if (((LottieDrawable) animationView.getDrawable()).getComposition() != null) {
                    ((LottieDrawable) animationView.getDrawable()).clearComposition();
                }
                // After this swap the drawable is no longer a LottieDrawable, so later low-memory
                // calls leave it alone.
                animationView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
            }
        } else if (!animationView.isAnimating()) {
            // SDK_INT <= 25 means Android 7.1 and below; API 26 (Oreo) and up, or enough memory,
            // takes this branch when r() is false.
            animationView.setAnimation(StringIds.lottieAnimation);
            animationView.playAnimation();
        }
    }
}
