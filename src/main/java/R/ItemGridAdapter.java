/*
 * Shows one sticker group from a StickerManager as a grid of square images, each loaded by Picasso
 * from its item's image URL. The group index is fixed at construction, so getItemCount and
 * bindItem both read the group at that index. A tap reports the group and item position to the
 * ItemClickListener and enlarges the image. bindItem adds or removes the tinted, enlarged
 * highlight according to selectedPosition and previousPosition. dataSource is read on every count
 * and bind, so release() belongs after the adapter is detached.
 */
package R;

import app.util.AppUtils;
import app.util.ImageHelper;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ListEntry;
import com.example.myapp.StickerItem;
import com.example.myapp.StickerManager;

public class ItemGridAdapter extends RecyclerView.Adapter {

    private StickerManager dataSource;
    private ItemClickListener listener;

    private int groupPosition;
    private int selectedPosition;
    /**
     * Read by bindItem: a value equal to a row's position clears that row's highlight, and -2
     * clears it on every bound row; -1, the initial value, matches no row.
     */
    int previousPosition = -1;
    private int imageSize;

    public ItemGridAdapter(StickerManager dataSource, ItemClickListener listener, int position) {
        this.dataSource = dataSource;
        this.listener = listener;
        this.groupPosition = position;
        this.selectedPosition = -1;
        // Square cell size in pixels: a 1080 px wide screen gives 1080 / 5 = 216. It reads
        // MainActivity.getInstance(), so the activity instance must exist before this adapter is
        // built.
        this.imageSize = AppUtils.getScreenSize(MainActivity.getInstance()).x / 5;
    }

    /**
     * Highlighting draws sticker_highlight over the image (SRC_ATOP keeps the image's alpha) and
     * grows it by 4%; unhighlighting clears any color filter and shrinks it back. With setColor
     * false only the scale changes, as on a tap.
     */
    public static void setHighlighted(ImageView imageView, boolean highlighted, boolean setColor) {
        if(highlighted) {
            if(setColor){
                imageView.setColorFilter(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.sticker_highlight), PorterDuff.Mode.SRC_ATOP);
            }
            animateScale(imageView, 1f, 1.04f);
        } else {
            if(setColor) {
                imageView.setColorFilter(null);
            }

            animateScale(imageView, 1.04f, 1f);
        }
    }

    /**
     * Scales about the view's center; fill-after keeps the end scale once the 400 ms linear run
     * ends, so a highlighted image stays at 1.04 until animated back.
     */
    private static void animateScale(@NonNull View view, float fromScale, float toScale) {
        try {
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    fromScale, toScale,// Start and end values for the X axis scaling
                    fromScale, toScale,// Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f,// Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f
            );

            scaleAnimation.setFillAfter(true);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setDuration(400);
            view.startAnimation(scaleAnimation);
        } catch(Exception e) {
        }
    }

    public void release() {
        this.dataSource = null;
        this.listener = null;
    }

    public void bindItem(@NonNull ItemViewHolder holder, int position) {
        ImageHelper.getInstance().getPicasso()
                .load(((StickerItem) ((ListEntry) dataSource.getGroups().get(groupPosition)).getItems().get(position)).getImageUrl())
                .into(holder.image);

        // These checks are independent and run in order, so a row that is both selected and the
        // previous position ends unhighlighted, because the later animation replaces the earlier
        // one.
        if(selectedPosition == position) {
            setHighlighted(holder.image, true, true);
        }
        if (position == previousPosition) {
            setHighlighted(holder.image, false, true);
        }
        if (-2 == previousPosition) {
            setHighlighted(holder.image, false, true);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.sticker_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ((ListEntry) dataSource.getGroups().get(groupPosition)).getItems().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindItem((ItemViewHolder)holder, position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;

        public ItemViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(ResourceIds.stickerImageView);

            ViewGroup.LayoutParams lp = image.getLayoutParams();
            lp.width = imageSize;
            lp.height = imageSize;
            image.setLayoutParams(lp);
            image.invalidate();
            image.getParent().requestLayout();

            // The click handler is attached only if a listener is set when the holder is created.
            // Holders created after release() get no handler.
            if (listener != null) {
                image.setOnClickListener(view -> {
                    listener.onItemClicked(groupPosition, getAdapterPosition());
                    ItemGridAdapter.setHighlighted(image, true, false);
                });
            }
        }
    }

    public interface ItemClickListener {
        void onItemClicked(int groupPosition, int itemPosition);
    }
}
