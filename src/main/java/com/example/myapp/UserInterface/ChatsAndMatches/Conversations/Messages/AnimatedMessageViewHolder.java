/*
 * Holds the views of one animated message row in a recycler list and decides whether its Lottie
 * animation plays or a static placeholder is shown. The constructor looks up the animation, image
 * and action-button views and then calls refreshAnimation, which can be called again whenever the
 * row is rebound.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.ImageHelper;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.CustomBackgroundImageButton;
import com.example.myapp.ResourceIds;
import com.example.myapp.StringIds;

public class AnimatedMessageViewHolder extends RecyclerView.ViewHolder
{
    public final View rootView;
    public LottieAnimationView animationView;
    public ImageView imageView;
    public CustomBackgroundImageButton actionButton;

    public AnimatedMessageViewHolder(View itemView)
    {
        super(itemView);

        rootView = itemView;
        animationView = itemView.findViewById(ResourceIds.messageAnimationView);

        imageView = itemView.findViewById(ResourceIds.messageImageView);
        actionButton = itemView.findViewById(ResourceIds.messageActionButton);

        refreshAnimation();
    }

    public void refreshAnimation()
    {
        // Old devices low on memory show a static placeholder instead of the animation
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && MyApplication.getInstance().hasLowMemory())
        {
            // Once the placeholder is set, the drawable is no longer a LottieDrawable, so later
            // calls on the same low-memory device skip this block.
            if (animationView.getDrawable() instanceof LottieDrawable)
            {
                if (((LottieDrawable)animationView.getDrawable()).getComposition() != null)
                {
                    ((LottieDrawable)animationView.getDrawable()).clearComposition();
                }

                animationView.setImageDrawable(ImageHelper.getInstance().getPlaceholderImageDrawable());
            }
        }
        else
        {
            // Skipping an animation that is already running keeps a rebind from restarting it at
            // its first frame.
            if (!animationView.isAnimating())
            {
                animationView.setAnimation(StringIds.messageAnimation);
                animationView.playAnimation();
            }
        }
    }
}
