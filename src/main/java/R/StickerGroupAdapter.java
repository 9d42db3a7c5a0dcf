/*
 * Shows one icon tile per group in a StickerManager and marks one tile as selected with a distinct
 * border color, starting with the first. selectItem moves the selection within range and rebinds
 * the old and new rows. selectItemAnimated can defer that until a running RecyclerView
 * ItemAnimator finishes, and resetSelection rebinds every row. Each bind loads the group's image
 * with Picasso at the row's height, then applies the selected or unselected tile style. Tile taps
 * report the adapter position to the StickerClickListener.
 */
package R;

import app.util.ImageHelper;
import app.util.Logger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.Shared.CustomBackgroundConstraintLayout;
import com.example.myapp.ResourceIds;
import com.example.myapp.BooleanIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StickerManager;
import com.example.myapp.ListEntry;

public class StickerGroupAdapter extends RecyclerView.Adapter {

    private StickerManager dataSource;
    private StickerClickListener listener;

    /**
     * Index of the selected tile; it is 0 at construction, so the first group starts selected.
     */
    private int selectedPosition;
    /**
     * -1 means no earlier selection, and resetSelection sets -2. Every unselected row gets the
     * unselected style on each bind, whatever this holds.
     */
    int previousPosition = -1;

    public StickerGroupAdapter(StickerManager dataSource, StickerClickListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        this.selectedPosition = 0;
    }

    /**
     * Out-of-range positions, including RecyclerView.NO_POSITION (-1), are ignored. Example:
     * moving from 2 to 5 sets previousPosition to 2 and selectedPosition to 5, then rebinds rows 2
     * and 5, so only those two change style.
     */
    private void selectItem(int position) {
        Logger.log("StickerGroupIconsAdapter", "chatMessagesCachingDebug:     selectTaskListItem - pos = " + position);

        if (position >= 0 && position < getItemCount()) {
            this.previousPosition = this.selectedPosition;
            this.selectedPosition = position;

            notifyItemChanged(previousPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    /**
     * Both branches pass the same values except the border color: tile_border_selected when
     * selected, tile_background otherwise, so an unselected tile's border matches its background.
     * Root views of any other type are left unchanged.
     */
    public static void setSelectionMode(@NonNull StickerViewHolder holder,
                                               boolean selected, boolean isFromGallery) {

        Logger.log("StickerGroupIconsAdapter", "chatMessagesCachingDebug:     setItemSelectionMode - selected = " + selected);

        if (selected) {
            if (holder.rootView instanceof CustomBackgroundConstraintLayout) {
                Logger.log("StickerGroupIconsAdapter", "chatMessagesCachingDebug:     setItemSelectionMode - selected = " + selected +
                        " ; " +
                        "instanceof CustomBackgroundConstraintLayout");

                CustomBackgroundConstraintLayout layout = (CustomBackgroundConstraintLayout) holder.rootView;
                layout.updateShadowStyle(android.R.color.transparent, ViewIds.tile_corner_radius, 0,
                        BooleanIds.tile_background_style, ColorStringIds.tile_background, ColorStringIds.tile_border_selected,
                        ViewIds.tile_stroke_width);

            }

        } else {
            if (holder.rootView instanceof CustomBackgroundConstraintLayout) {
                Logger.log("StickerGroupIconsAdapter", "chatMessagesCachingDebug:     setItemSelectionMode - selected = " + selected +
                        " ; " +
                        "instanceof CustomBackgroundConstraintLayout");

                CustomBackgroundConstraintLayout layout =
                        (CustomBackgroundConstraintLayout) (holder.rootView);
                layout.updateShadowStyle(android.R.color.transparent, ViewIds.tile_corner_radius, 0,
                                BooleanIds.tile_background_style, ColorStringIds.tile_background, ColorStringIds.tile_background,
                                ViewIds.tile_stroke_width);
            }
        }
    }

    public void release() {
        this.dataSource = null;
        this.listener = null;
    }

    public void bindItem(@NonNull StickerViewHolder holder, int position) {
        // The layout must give the root a fixed pixel height. MATCH_PARENT and WRAP_CONTENT are
        // negative constants and are not valid sizes for Picasso's resize.
        int faceitSize = holder.rootView.getLayoutParams().height;

        Logger.log("StickerGroupIconsAdapter", "chatMessagesCachingDebug:     onBindViewHolder - position = " + position + " ; selected_position = " + selectedPosition +
                " height: " + faceitSize
        );

        // Disabled groups load their image from getSummary() and enabled ones from getName(). The
        // selection styling that follows is the same in both branches.
        if(!((ListEntry) dataSource.getGroups().get(position)).isEnabled()) {
            ImageHelper.getInstance().getPicasso()
                    .load(((ListEntry) dataSource.getGroups().get(position)).getSummary())
                    .resize(faceitSize, faceitSize)
                    .into(holder.imageView);

            if (selectedPosition == position) {
                setSelectionMode(holder, true, false);

            } else if (position == previousPosition) {
                setSelectionMode(holder, false, false);

            } else {
                setSelectionMode(holder, false, false);
            }

        } else {
            ImageHelper.getInstance().getPicasso()
                    .load(((ListEntry) dataSource.getGroups().get(position)).getName())
                    .resize(faceitSize, faceitSize)
                    .into(holder.imageView);

            if (selectedPosition == position) {
                setSelectionMode(holder, true, true);

            } else if (position == previousPosition) {
                setSelectionMode(holder, false, true);

            } else {
                setSelectionMode(holder, false, true);
            }
        }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.sticker_group_icon_item, parent, false);
        return new StickerViewHolder(view, listener);
    }

    /**
     * -2 marks a reset for bindItem. The full rebind restyles every tile from selectedPosition,
     * which is unchanged.
     */
    public void resetSelection() {
        previousPosition = -2;
        notifyDataSetChanged();
    }

    public void selectItemAnimated(int position, RecyclerView.ItemAnimator takeAwayAnimator) {
        if(takeAwayAnimator == null){
            selectItem(position);
            return;
        }

        final StickerGroupAdapter stickerGroupAdapter = this;
        // ItemAnimator.isRunning with a listener runs it at once when no animations are running,
        // or after all running ones finish, so the selection change does not start mid-animation.
        takeAwayAnimator.isRunning(() -> stickerGroupAdapter.selectItem(position));
    }

    @Override
    public int getItemCount() {
        return dataSource.getGroups().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerViewHolder)holder, position);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageFilterView imageView;
        View rootView;

        public StickerViewHolder(View itemView, StickerClickListener listener) {
            super(itemView);
            // The inflated view has no parent yet, so getRootView returns the item view itself.
            rootView = itemView.getRootView();
            imageView = itemView.findViewById(ResourceIds.stickerItemIcon);

            if(listener != null) {
                rootView.setOnClickListener((view) -> {
                    // This can be RecyclerView.NO_POSITION while the adapter has pending updates,
                    // and that value reaches the listener unchanged.
                    final int position = getAdapterPosition();
                    listener.onStickerClicked(position);
                });
            }
        }
    }

    public interface StickerClickListener {
        void onStickerClicked(int position);
    }
}
