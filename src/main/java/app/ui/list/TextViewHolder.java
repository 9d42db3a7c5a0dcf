package app.ui.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.ResourceIds;

/**
 * ViewHolder for rendering a text-based list item, including title, subtitle and icon.
 */
public class TextViewHolder extends RecyclerView.ViewHolder {

    private final View itemRoot;
    public TextView titleView;
    public TextView subtitleView;
    public View     iconView;


    /**
     * Constructs a new TextViewHolder and initializes the view references.
     *
     * @param itemView The root view of the item layout.
     */
    public TextViewHolder(View itemView) {

        super(itemView);
        itemRoot     = itemView;
        // Any of these may be null if the layout lacks the id; the setters below check before use.
        titleView    = itemRoot.findViewById(ResourceIds.textTitle);
        subtitleView = itemRoot.findViewById(ResourceIds.textSubtitle);
        iconView     = itemRoot.findViewById(ResourceIds.textIcon);
    }

    /**
     * Sets the title text of the item.
     *
     * @param title The title to display.
     */
    public void setTitle(final String title) {
        if (itemRoot != null && titleView != null) {
            // A null title is passed on as is; TextView shows it as empty text.
            titleView.setText(title);
        }
    }

    /**
     * Sets the subtitle text of the item and makes it visible.
     *
     * @param subtitle The subtitle to display.
     */
    public void setSubtitle(final String subtitle) {
        if (itemRoot != null && subtitleView != null) {
            // The subtitle is made visible on every call, even for null or empty text, and this
            // class never hides it again.
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }
}
