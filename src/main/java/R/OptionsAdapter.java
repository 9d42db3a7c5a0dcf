/*
 * Shows a list of selectable option rows, each with a label, an optional icon and a check mark on
 * the selected one. setItems supplies the labels, icons and selected index, and bindOption styles
 * each row from them. A null or empty label gives a placeholder row with no click handler.
 * Otherwise the row gets accent styling when selected and bordered white styling when not. A tap
 * stores the tapped position as the selection and passes it to the OnOptionSelectedListener.
 */
package R;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.ColorStringIds;
import com.example.myapp.Shared.CustomBackgroundConstraintLayout;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;

import java.util.ArrayList;

public class OptionsAdapter extends RecyclerView.Adapter {

    public interface OnLabelChosenListener {
        void onLabelChosen(String label);
    }

    /**
     * Caches the row's views. The check icon is tinted with the accent color once here rather than
     * on each bind.
     */
    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        private final CustomBackgroundConstraintLayout container;
        private final ImageView icon;
        private final ImageView checkIcon;
        private final TextView titleText;
        private final TextView subtitleText;
        private final View placeholderIcon;
        private final View placeholderText;

        OptionViewHolder(CustomBackgroundConstraintLayout itemView) {
            super(itemView);
            container = itemView;
            icon = itemView.findViewById(ResourceIds.optionIcon);
            checkIcon = itemView.findViewById(ResourceIds.optionCheck);
            titleText = itemView.findViewById(ResourceIds.optionTitle);
            subtitleText = itemView.findViewById(ResourceIds.optionSubtitle);
            placeholderIcon = itemView.findViewById(ResourceIds.optionPlaceholderIcon);
            placeholderText = itemView.findViewById(ResourceIds.optionPlaceholderText);

            checkIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), ColorStringIds.accent)));
        }
    }

    private OnOptionSelectedListener listener;

    /**
     * Position drawn as selected; set by setItems and by row taps.
     */
    private int selectedIndex = 0;

    private ArrayList labels;

    private ArrayList icons;

    /**
     * Replaces the data without notifying the RecyclerView, so the caller must request a rebind.
     */
    public void setItems(ArrayList labels, ArrayList icons, int selected) {
        this.labels = labels;
        this.icons = icons;
        this.selectedIndex = selected;
    }

    public void bindOption(OptionViewHolder holder, int position) {
        String label = this.labels == null ? null : (String) this.labels.get(position);

        int borderColor = Color.TRANSPARENT;
        int borderAccentColor = Color.TRANSPARENT;
        int background = Color.TRANSPARENT;

        // A null or empty label renders the placeholder state: placeholders and subtitle shown;
        // title, icon and check hidden; all colors zero; no click handler, so the row cannot be
        // chosen.
        if (label == null || label.isEmpty()) {

            //Configure the views for undefined option state
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.placeholderIcon.setVisibility(View.VISIBLE);
            holder.placeholderText.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);

            holder.container.updateColorsWithBackground(0, 0, 0, 0);
            //Remove click listener
            holder.itemView.setOnClickListener(null);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
            holder.placeholderIcon.setVisibility(View.GONE);
            holder.placeholderText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);

            holder.titleText.setText(label);

            //Set text color
            if (position == this.selectedIndex) {
                holder.titleText.setTextColor(ContextCompat.getColor(holder.container.getContext(), ColorStringIds.accent));
            } else {
                holder.titleText.setTextColor(ContextCompat.getColor(holder.container.getContext(), ColorStringIds.textPrimary));
            }

            // Icons are optional per position. When the icon list is shorter, the icon view keeps
            // whatever image it already had.
            if (this.icons != null && this.icons.size() > position) {
                int iconId = (Integer) this.icons.get(position);
                holder.icon.setImageResource(iconId);
            }

            //Backgrounds and colors
            if (position == this.selectedIndex) {
                //The selected item has a checkmark and another background color
                holder.checkIcon.setVisibility(View.VISIBLE);

                //Background color for the element
                background = ContextCompat.getColor(holder.container.getContext(), ColorStringIds.selectedBackground);

                //The border color stays transparent, only the accent color is set
                borderAccentColor = ContextCompat.getColor(holder.container.getContext(), ColorStringIds.borderAccent);
            } else {
                holder.checkIcon.setVisibility(View.GONE);

                //Background color for the element
                background = ContextCompat.getColor(holder.container.getContext(), android.R.color.white);

                //Set the border color for the standalone element
                borderColor = ContextCompat.getColor(holder.container.getContext(), ColorStringIds.border);
                borderAccentColor = ContextCompat.getColor(holder.container.getContext(), ColorStringIds.borderAccent);
            }

            //Set both the background color and border color for the element
            holder.container.updateColorsWithBackground(background, background, borderColor, borderAccentColor);

            final int index = position;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the selection but triggers no rebind itself, so rows restyle only
                    // when they are next bound.
                    selectedIndex = index;
                    if (listener != null) {
                        listener.onOptionSelected(index);
                    }

                }
            });
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.optionItem, parent, false);

        // The cast requires the row layout's root to be a CustomBackgroundConstraintLayout.
        OptionViewHolder viewHolder = new OptionViewHolder((CustomBackgroundConstraintLayout) rowView);

        return viewHolder;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With no labels set yet, the list is empty.
        return this.labels == null ? 0 : this.labels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindOption((OptionViewHolder) viewHolder, position);
    }

    public static interface OnOptionSelectedListener {
        void onOptionSelected(int index);
    }
}
