/*
 * Shows a fixed array of PromoTileItem entries as cards with a title and an image looked up by
 * drawable name, using the redeemed image for redeemed entries. Each bind compares the current
 * time with the entry's end date and dims expired cards to half opacity. The end date is parsed by
 * one of two AppUtils parsers, chosen by useAltEndDate. A tap on the card reaches the view holder,
 * which forwards the position stored at bind time through a lambda to the
 * PromoTileItemClickListener given to the adapter.
 */
package R;

import app.util.AppUtils;
import app.util.Logger;
import app.main.PromoTileItemClickListener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataModel.PromoTileItem;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;
import com.google.android.material.card.MaterialCardView;

import java.util.Calendar;
import java.util.Date;

public class PromoTileAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * getItemCount and bindItem index straight into this array, so positions run from 0 to
     * items.length - 1.
     */
    private final PromoTileItem[] items;
    private final PromoTileItemClickListener callback;
    /**
     * True parses end dates with parseIsoDateTime; false parses them with parseUtcDateTime.
     */
    private final boolean useAltEndDate;

    public PromoTileAdapter(Context context, boolean _useAltEndDate, PromoTileItem[] items,
            PromoTileItemClickListener _callback) {
        this.context = context;
        this.useAltEndDate = _useAltEndDate;
        this.items = items;
        this.callback = _callback;
        notifyDataSetChanged();

        Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemsListAdapter - PromoTileItemsListAdapter() - constructor");
    }

    public static class PromoTileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ConstraintLayout container;
        ImageView image;
        TextView title;
        MaterialCardView card;

        /**
         * Position recorded by setCallback at bind time, not looked up when the click happens.
         */
        private int position;
        private PromoTileItemClickListener _callback;

        PromoTileViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(ResourceIds.summary_item);
            container = itemView.findViewById(ResourceIds.container);
            image = itemView.findViewById(ResourceIds.image);
            title = itemView.findViewById(ResourceIds.title);

            // The holder is its own click listener. A click does nothing until setCallback has
            // stored a callback.
            card.setOnClickListener(this);
        }

        public void setCallback(PromoTileItemClickListener callback, int _position) {
            Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemViewHolder - setCallback()");

            position = _position;
            _callback = callback;
        }

        @Override
        public void onClick(View v) {
            Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemViewHolder - onClick()");

            if (null != _callback) {
                Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemViewHolder - onClick() - _callback != null");
                _callback.onPromoTileItemClicked(position);
            }
        }
    }

    @NonNull
    @Override
    public PromoTileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemsListAdapter - onCreateViewHolder() - position = " + position);

        View view = LayoutInflater.from(context).inflate(LayoutIds2.promo_tile_item, parent, false);
        return new PromoTileViewHolder(view);
    }

    public void bindItem(@NonNull PromoTileViewHolder holder, int position) {
        Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemsListAdapter - onBindViewHolder() - position = " + position);

        PromoTileItem entry = items[position];
        holder.title.setText(entry.getItemName());

        Drawable imageItem = AppUtils.getDrawableByName(context, entry.getImageString());

        // If the lookup for the chosen state returns null, setImageDrawable is skipped and the
        // view keeps the image it showed before.
        if (entry.isRedeemed()) {
            Drawable imageRedeemedItem = AppUtils.getDrawableByName(context, entry.getImageRedeemedString());
            if (null != imageRedeemedItem) {
                holder.image.setImageDrawable(imageRedeemedItem);
            }
        } else if (null != imageItem) {
            holder.image.setImageDrawable(imageItem);
        }

        Date currentDate = Calendar.getInstance().getTime();

        // Example: with useAltEndDate false and an end date that parses to a moment before now,
        // after() is true and the card gets alpha 0.5. An end date still ahead leaves it at 1.0.
        // Alpha is set both ways because holders are recycled.
        if (((useAltEndDate == true) && (true == currentDate.after(AppUtils.parseIsoDateTime(entry.getEndDateString()))))
                || ((useAltEndDate == false) && (true == currentDate.after(AppUtils.parseUtcDateTime(entry.getEndDateString()))))) {
            holder.card.setAlpha(0.5f);
        } else {
            holder.card.setAlpha(1.0f);
        }

        // A new lambda is stored on every bind, replacing the one from the holder's earlier
        // position. It reads the adapter's callback at click time and does nothing if that
        // callback is null.
        holder.setCallback((_index) -> {
            Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemsListAdapter - onBindViewHolder() - setCallback");

            if (null != callback) {
                Logger.log("PromoTileItemsListAdapter", "promoTileDebug:    PromoTileItemsListAdapter - onBindViewHolder() - onCallbackClicked()");
                callback.onPromoTileItemClicked(_index);
            }
        }, position);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((PromoTileViewHolder)
                holder, position);
    }
}
