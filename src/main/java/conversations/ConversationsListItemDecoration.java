/*
 * Gives rows of a ConversationsListAdapter a card look by setting each row's background drawable
 * and inner padding and the space around it, chosen by view type. All sizes are computed once in
 * the constructor from dp values and the given header height, and getItemOffsets picks among them
 * for each row. With any other adapter, every row gets zero padding and zero offsets.
 */
package conversations;

import app.util.AppUtils;
import app.util.Logger;

import R.ConversationsListAdapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DrawableIds;

public class ConversationsListItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private final boolean compact;
    private final int leftPadding;
    private final int basePadding;
    private final int firstItemOffset;
    private final int bottomOffset;
    private final int secondaryOffset;
    private final int regularOffset;
    /**
     * Non-compact example: if 10 dp converts to 30 px and headerHeight is 150, this is 180. In
     * compact mode it is headerHeight unchanged.
     */
    private final int headerOffset;

    /**
     * The two-argument form always builds the non-compact layout.
     */
    public ConversationsListItemDecoration(Context context, int headerHeight) {
        this(context, headerHeight, false);
    }

    public ConversationsListItemDecoration(Context context, int headerHeight, boolean compact) {
        Logger.log("ConversationsListItemDecoration", "itemDecorationDebug:     ConversationsListItemDecoration - constructor()");
        this.context = context;
        this.compact = compact;

        // Compact mode drops the first-item gap, the side margins of entries and the extra 10 dp
        // below the last row.
        if (compact) {
            leftPadding = (int) AppUtils.dpToPixels(10.f);
            basePadding = 0;
            firstItemOffset = 0;
            bottomOffset = 0;
            secondaryOffset = (int) AppUtils.dpToPixels(16.f);
            regularOffset = 0;
            this.headerOffset = headerHeight;
        }
        else {
            leftPadding = (int) AppUtils.dpToPixels(10.f);
            basePadding = 0;
            firstItemOffset = (int) AppUtils.dpToPixels(20.f);
            bottomOffset = 0;
            secondaryOffset = (int) AppUtils.dpToPixels(16.f);
            regularOffset = (int) AppUtils.dpToPixels(10.f);
            this.headerOffset = (int) AppUtils.dpToPixels(10.f) + headerHeight;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View childView, RecyclerView parent, RecyclerView.State state) {
        int bottom = 0;
        int right = 0;
        int left = 0;
        int top = 0;
        int offsetTop = 0;
        int offsetBottom = 0;
        if (parent.getAdapter() != null &&
                parent.getAdapter() instanceof ConversationsListAdapter) {
            final int childAdapterPosition = parent.getChildAdapterPosition(childView);
            final int viewType = parent.getAdapter().getItemViewType(childAdapterPosition);

            boolean isEntry = false;

            switch (viewType) {
                case 2: // header
                    childView.setBackgroundResource(DrawableIds.cardHeaderBackground);

                    left = leftPadding;
                    right = leftPadding;
                    bottom = bottomOffset;
                    // Non-compact gives 20 dp − 10 dp = 10 dp above the header. Compact gives −10
                    // dp, which pulls the header up.
                    offsetTop = firstItemOffset - leftPadding;
                    break;
                case 3:
                    childView.setBackgroundResource(DrawableIds.cardBottomBackground);

                    // In non-compact mode, 10 dp + headerHeight − 10 dp leaves exactly
                    // headerHeight below the footer.
                    offsetBottom = headerOffset - leftPadding;
                    break;
                default: // Entry
                    isEntry = true;
                    break;
            }

            if (isEntry) {

                final ConversationsListAdapter adapter = ((ConversationsListAdapter) parent.getAdapter());
                final boolean hasHeader = adapter.getHasHeader();
                final boolean hasFooter = adapter.getHasFooter();
                final int itemCount = parent.getAdapter().getItemCount();

                // basePadding is 0 in both modes, so this is 16 dp for rows after a header or past
                // position 1. Without a header, positions 0 and 1 get firstItemOffset (20 dp
                // non-compact, 0 compact).
                top = (hasHeader || childAdapterPosition > 1)
                        ? secondaryOffset - basePadding
                        : firstItemOffset - basePadding;

                childView.setBackgroundResource(DrawableIds.cardBackground);

                // Non-compact: 10 + 0 + 10 = 20 dp on each side. Compact: 0 + 10 = 10 dp.
                left = regularOffset - basePadding + leftPadding;
                right = regularOffset - basePadding + leftPadding;

                // Only the last adapter position gets the extra bottom space, and only when no
                // footer row provides it.
                if (!hasFooter && childAdapterPosition == itemCount - 1) {
                    // last: add a little spacing below
                    bottom = headerOffset - basePadding;
                }
            }
        }

        // Padding is set on every call, so a recycled view always drops the padding of its
        // previous position.
        childView.setPadding(left, top, right, bottom);

        outRect.top = offsetTop;
        outRect.right = 0;
        outRect.left = 0;
        outRect.bottom = offsetBottom;
    }

}
