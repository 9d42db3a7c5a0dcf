package app.ui.list;

import app.util.AppUtils;
import app.util.Logger;

import R.UsersListAdapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DrawableIds;

/**
 * Custom ItemDecoration for RecyclerView that adds spacing, padding,
 * and background styling for user list items.
 * <p>
 * The spacing and background depend on the item's view type and position.
 */
public class UserListItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private final boolean compact;
    private final int outerSpacing;
    private final int innerSpacing;
    private final int topSpacing;
    private final int headerSpacing;
    private final int bottomSpacing;
    private final int sideSpacing;
    private final int startSpacing;
    private final int endSpacing;


    /**
     * Constructs a new ItemDecoration with optional compact view support.
     *
     * @param context       The context.
     * @param headerSpacing Spacing added below the last items of the list.
     * @param compact       Whether the list is in compact mode.
     */
    public UserListItemDecoration(Context context, int headerSpacing, boolean compact) {
        Logger.log("UsersListItemDecoration", "itemDecorationDebug:     UsersListItemDecoration - constructor()");
        this.context = context;
        this.compact = compact;

        // Compact mode drops top, bottom and start spacing to 0 and uses headerSpacing as given;
        // the normal mode adds 10dp to it.
        if (compact) {
            this.outerSpacing   = (int) AppUtils.dpToPixels(10.0F);
            this.innerSpacing   = (int) AppUtils.dpToPixels(5.0F);
            this.topSpacing     = 0;
            this.bottomSpacing  = 0;
            this.sideSpacing    = (int) AppUtils.dpToPixels(10.0F);
            this.startSpacing   = 0;
            this.endSpacing     = (int) AppUtils.dpToPixels(5.0F);
            this.headerSpacing  = headerSpacing;
        } else {
            this.outerSpacing   = (int) AppUtils.dpToPixels(10.0F);
            this.innerSpacing   = (int) AppUtils.dpToPixels(5.0F);
            this.topSpacing     = (int) AppUtils.dpToPixels(20.0F);
            this.bottomSpacing  = (int) AppUtils.dpToPixels(10.0F);
            this.sideSpacing    = (int) AppUtils.dpToPixels(10.0F);
            this.startSpacing   = (int) AppUtils.dpToPixels(10.0F);
            this.endSpacing     = (int) AppUtils.dpToPixels(5.0F);
            // Example: 24px passed on a 2x-density screen gives 20px + 24px = 44px.
            this.headerSpacing  = (int) AppUtils.dpToPixels(10.0F) + headerSpacing;
        }
    }

    /**
     * Constructs a new UserListItemDecoration with default (non-compact) layout.
     *
     * @param context       App context.
     * @param headerSpacing Spacing added below the last items of the list.
     */
    public UserListItemDecoration(Context context, int headerSpacing) {
        this(context, headerSpacing, false);
    }

    /**
     * Applies spacing and background styles to list items based on their type and position.
     *
     * @param outRect Rect to be populated with item offsets (top, left, right, bottom).
     * @param view    The item view.
     * @param parent  The parent RecyclerView.
     * @param state   The current RecyclerView state.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Everything starts at zero so that padding or offsets left on a recycled view from
        // another type are reset.
        int viewItemTopSpacing = 0;
        int viewItemBottomSpacing = 0;
        int viewItemEndSpacing = 0;
        int viewItemStartSpacing = 0;
        int outerTopSpacing = 0;
        int outerBottomSpacing = 0;

        // For any other adapter, padding and offsets are all set to zero below.
        if  (parent.getAdapter() != null &&
                parent.getAdapter() instanceof UsersListAdapter) {

            int position = parent.getChildAdapterPosition(view);
            int viewType = parent.getAdapter().getItemViewType(position);

            // Types 2, 3, 4 and 6 must match UsersListAdapter's view type values; any other type
            // is laid out as a regular user item.
            if (viewType == 2) {

                // Background and padding are set here, not in the adapter, so they follow the view
                // type whenever offsets are computed.
                view.setBackgroundResource(DrawableIds.rounded_background_list_header);
                if (position == 0) {
                    // Normal mode: 20dp - 10dp = 10dp above the first item.
                    outerTopSpacing = topSpacing - outerSpacing;
                }
                viewItemStartSpacing  = outerSpacing;
                viewItemEndSpacing    = outerSpacing;
                viewItemBottomSpacing = bottomSpacing;

            } else if (viewType == 3) {

                view.setBackgroundResource(DrawableIds.rounded_background_list_footer);
                // Normal mode with headerSpacing 0 passed in: 10dp + 0 - 10dp = 0dp below the
                // footer.
                outerBottomSpacing = headerSpacing - outerSpacing;

            } else if (viewType == 4) {

                // no background and no spacing for this view type

            } else if (viewType == 6) {

                view.setBackgroundResource(DrawableIds.rounded_background_list_title);
                // Unlike type 2, this top offset applies at any position, not just position 0.
                outerTopSpacing      = topSpacing - outerSpacing;
                viewItemStartSpacing = outerSpacing;
                viewItemEndSpacing   = outerSpacing;

            } else {
                // regular user item: striped and non-striped items mirror their background and side padding
                boolean isStriped       = ((UsersListAdapter) parent.getAdapter()).isStriped(position);
                boolean hasHeader       = ((UsersListAdapter) parent.getAdapter()).hasHeader();
                boolean hasFooter       = ((UsersListAdapter) parent.getAdapter()).hasFooter();
                int size                = parent.getAdapter().getItemCount();
                // Equivalent to hasHeader || position > 1; without a header, positions 0 and 1 get
                // the outer top offset instead of top padding.
                if (hasHeader || (!hasHeader && position > 1))  {
                    // 10dp - 5dp = 5dp, so two stacked items are 5dp + 5dp = 10dp apart.
                    viewItemTopSpacing = sideSpacing - innerSpacing;
                } else {
                    // without a header, the first items get an outer top spacing instead
                    outerTopSpacing = topSpacing - innerSpacing;
                }
                viewItemBottomSpacing = sideSpacing - innerSpacing;
                if (isStriped) {
                    view.setBackgroundResource(DrawableIds.rounded_background_list_item);
                    // Normal mode: start = 10 - 5 + 10 = 15dp and end = 5 - 5 = 0dp; non-striped
                    // items swap these. Compact: start = 0 - 5 + 10 = 5dp.
                    viewItemStartSpacing = startSpacing - innerSpacing + outerSpacing;
                    viewItemEndSpacing   = endSpacing   - innerSpacing;
                } else {
                    view.setBackgroundResource(DrawableIds.rounded_background_list_item_rev);
                    viewItemStartSpacing = endSpacing   - innerSpacing;
                    viewItemEndSpacing   = startSpacing - innerSpacing + outerSpacing;
                }

                if (!hasFooter) {
                    // Normal mode: outer bottom = (10dp + headerSpacing) - 5dp, so 5dp plus the
                    // value passed in.
                    if (position == size - 1 || (position == size - 2 && isStriped)) {
                        // we're in the last or second to last position: add the bottom outer spacing
                        outerBottomSpacing = headerSpacing - innerSpacing;
                    }
                } else if (position == size - 2 || (position == size - 3 && isStriped)) {
                    // we're in the second to last or third to last position: no bottom padding
                    outerBottomSpacing = 0;
                    // With a footer at size - 1, the items just before it lose bottom padding so
                    // they sit against the footer.
                    viewItemBottomSpacing = outerBottomSpacing;
                }
            }

        }
        // update padding
        view.setPadding(
                viewItemStartSpacing,
                viewItemTopSpacing,
                viewItemEndSpacing,
                viewItemBottomSpacing);
        // update margins
        outRect.top = outerTopSpacing;
        // Horizontal margins are always zero; side space comes only from padding, which lies
        // inside the background.
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = outerBottomSpacing;
    }
}
