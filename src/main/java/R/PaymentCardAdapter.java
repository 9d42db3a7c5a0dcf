/*
 * Shows payment cards in a RecyclerView, each with a title, a formatted description, an icon and
 * an optional special-offer label. The constructor fixes the list and whether the wide layout is
 * used. onCreateViewHolder applies width and margins once per view, and bindCard resets every
 * changeable part on each bind so a recycled view never keeps another card's state. Taps go
 * through the holder to the adapter's current OnCardClickListener with the adapter position, and
 * recycling clears the icon image.
 */
package R;

import app.util.AppUtils;
import app.util.ImageHelper;

import imaging.ImageTransformation;

import com.example.myapp.ColorResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataModel.PaymentCard;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;

import java.util.ArrayList;

public class PaymentCardAdapter extends RecyclerView.Adapter {
    public interface OnCardClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Declared as an inner class so its click handler can read the adapter's listener field at tap
     * time.
     */
    public class PaymentCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public View selectionFrame;
        public TextView titleText;
        public TextView descriptionText;
        public ImageView icon;

        public TextView offerLabel;
        public View offerDivider;

        /**
         * Captured before any binding, so enabled cards get their layout-defined colors back after
         * a disabled card has used the view.
         */
        private final ColorStateList defaultTitleColors;
        private final ColorStateList defaultDescriptionColors;

        public PaymentCardViewHolder(@NonNull View itemView) {
            super(itemView);

            this.cardView = itemView.findViewById(ResourceIds.paymentCard);

            this.selectionFrame = itemView.findViewById(ResourceIds.paymentCardFrame);
            this.titleText = itemView.findViewById(ResourceIds.paymentCardTitle);
            this.descriptionText = itemView.findViewById(ResourceIds.paymentCardDescription);
            this.icon = itemView.findViewById(ResourceIds.paymentCardIcon);

            this.defaultTitleColors = this.titleText.getTextColors();
            this.defaultDescriptionColors = this.descriptionText.getTextColors();

            this.offerLabel = itemView.findViewById(ResourceIds.paymentCardOfferLabel);
            offerDivider=itemView.findViewById(ResourceIds.paymentCardOfferDivider);

            this.icon.setImageDrawable(null);

            itemView.setOnClickListener(this);

            // At default or smaller font scale the description is fixed at exactly 4 lines,
            // otherwise at 5, so every card's text block has the same height.
            if (MyApplication.getInstance().getResources().getConfiguration().fontScale <= 1.0f) {
                descriptionText.setMinLines(4);
                descriptionText.setMaxLines(4);
            } else {
                descriptionText.setMinLines(5);
                descriptionText.setMaxLines(5);
            }
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION when the holder is not
            // bound to an item. Without a listener, taps are ignored.
            if (listener != null) {
                listener.onItemClick(v, getBindingAdapterPosition());
            }
        }
    }

    private final LayoutInflater inflater;
    private final boolean wideLayout;

    private OnCardClickListener listener;

    /**
     * Read only in onCreateViewHolder, so it must be set before views are created to affect them.
     */
    private boolean fixedWidth;

    /**
     * Replaced by the list given to the constructor. That list must be non-null, since every count
     * and bind reads it.
     */
    private ArrayList<PaymentCard> items = new ArrayList<PaymentCard>();

    public PaymentCardAdapter(Context context, ArrayList<PaymentCard> items,
                              boolean isWideLayout) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.wideLayout = isWideLayout;
    }

    /**
     * Reads the list directly; an index outside it throws IndexOutOfBoundsException.
     */
    public PaymentCard getPaymentCard(int index) {
        return this.items.get(index);
    }

    public void setFixedWidth(boolean isFixedWidth) {
        this.fixedWidth = isFixedWidth;
    }

    public void bindCard(PaymentCardViewHolder holder, int position) {
        // Label and divider share one visibility value taken from the card.
        holder.offerLabel.setVisibility(this.items.get(position).getSpecialOfferdividerVisibility());
        holder.offerDivider.setVisibility(this.items.get(position).getSpecialOfferdividerVisibility());
        String titleText = this.items.get(position).getTitle();
        String descriptionText = this.items.get(position).getDescription();
        holder.titleText.setText(titleText);
        holder.descriptionText.setText(
                AppUtils.formatSpannableText(descriptionText, holder.titleText.getTextSize())
        );
        // Titles containing the character 2 get slightly tighter description spacing (-0.02 em).
        // All others are reset to 0, which recycled views need.
        if (titleText.contains("2")) {
            holder.descriptionText.setLetterSpacing(-0.02f);
        } else {
            holder.descriptionText.setLetterSpacing(0);

        }

        String urlIcon = this.items.get(position).getIconUrl();

        // A local resource id other than 0 takes precedence over the URL. With neither, the icon
        // is cleared.
        if (this.items.get(position).getImage_resource() != 0) {
            holder.icon.setImageBitmap(AppUtils.decodeBitmap(MainActivity.getInstance().getResources(), this.items.get(position).getImage_resource()));
        } else
            // if loaded from network
            if (urlIcon != null) {
                // Cleared before the asynchronous Picasso load so a recycled view does not show
                // the previous card's icon in the meantime.
                holder.icon.setImageDrawable(null);

                ImageHelper.getInstance()
                        .getPicasso()
                        .load(urlIcon)
                        .transform(new ImageTransformation())
                        .into(holder.icon);
            } else {
                holder.icon.setImageDrawable(null);
            }

        // Disabled cards get the disabled text color and a zero-saturation filter on the icon.
        // Enabled cards get the captured default colors back and the filter removed, since a
        // reused view may carry either state.
        if (!this.items.get(position).isEnabled()) {
            int colorScheme = ContextCompat.getColor(holder.titleText.getContext(), ColorResources.disabledText);

            holder.titleText.setTextColor(colorScheme);
            holder.descriptionText.setTextColor(colorScheme);

            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);

            holder.icon.setColorFilter(cf);
        } else {
            holder.titleText.setTextColor(holder.defaultTitleColors);
            holder.descriptionText.setTextColor(holder.defaultDescriptionColors);
            holder.icon.clearColorFilter();
        }

        // Only the wide layout sets elevation, the chosen-card frame and, on API 28 and up, the
        // shadow colors. In the narrow layout the frame stays as it was cleared at creation.
        if (this.wideLayout) {
            holder.cardView.setCardElevation(MyApplication.getInstance().getResources().getDimension(ViewIds.cardElevation));

            if (this.items.get(position).isChosen()) {
                holder.selectionFrame.setBackground(
                        ResourcesCompat.getDrawable(MyApplication.getInstance().getResources(),
                                DrawableIds.paymentCardSelectedFrame, MyApplication.getInstance().getTheme())
                );
            } else {
                holder.selectionFrame.setBackground(null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int shadowColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.cardShadow);

                holder.cardView.setOutlineAmbientShadowColor(shadowColor);
                holder.cardView.setOutlineSpotShadowColor(shadowColor);
            }
        }
    }

    @Override
    public PaymentCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = this.inflater.inflate(LayoutIds2.paymentCardItem, parent, false);

        // The width is fixed per created view, not per bind.
        if (this.fixedWidth) {
            rowView.getLayoutParams().width = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.fixedCardWidth);
        }

        PaymentCardViewHolder holder = new PaymentCardViewHolder(rowView);


        // Narrow layouts use the normal bottom margin. Wide layouts use the wide margin and set
        // the shadow colors here as well as on each bind.
        if (this.wideLayout == false) {
            ((ConstraintLayout.LayoutParams) holder.cardView.getLayoutParams()).bottomMargin = (int) MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.cardBottomMargin);
        }

        if (this.wideLayout) {
            ((ConstraintLayout.LayoutParams) holder.cardView.getLayoutParams()).bottomMargin = (int) MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.wideCardBottomMargin);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int shadowColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.cardShadow);

                holder.cardView.setOutlineAmbientShadowColor(shadowColor);
                holder.cardView.setOutlineSpotShadowColor(shadowColor);
            }
        } else {
            // The narrow layout never shows the selection frame.
            holder.selectionFrame.setBackground(null);
            ((ConstraintLayout.LayoutParams) holder.cardView.getLayoutParams()).bottomMargin = (int) MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.cardBottomMargin);
        }

        return holder;
    }

    /**
     * Dropping the icon drawable lets the recycled view release the bitmap before it is bound
     * again.
     */
    public void clearHolder(PaymentCardViewHolder holder) {
        //Release the icon image of the recycled item
        holder.icon.setImageDrawable(null);
        super.onViewRecycled(holder);
    }

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCard((PaymentCardViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Delegates to clearHolder, which also calls the base onViewRecycled.
        clearHolder((PaymentCardViewHolder) holder);
    }
}
