/*
 * Looks up a credits row's container, icon and its title, subtitle and amount text views once, by
 * resource id, when the holder is created. The adapter's binding code can then set them directly
 * without searching the row again for each item.
 */
package app.credits2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.ResourceIds;

public class CreditsItemViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public ImageView icon;
    public TextView titleText, subtitleText, amountText;

    public CreditsItemViewHolder(View itemView) {
        super(itemView);

        container = itemView.findViewById(ResourceIds.creditsItemContainer);
        icon = itemView.findViewById(ResourceIds.creditsItemIcon);
        titleText = itemView.findViewById(ResourceIds.creditsItemTitle);
        subtitleText = itemView.findViewById(ResourceIds.creditsItemSubtitle);
        amountText = itemView.findViewById(ResourceIds.creditsItemAmount);
    }
}
