/*
 * Settings header row that finds its single TextView, either the item view itself or the first
 * child of a layout, and writes the fixed settings title into it on each bind. When neither holds
 * a TextView, binds change nothing.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.myapp.StringResources;

/**
 * Header row of the settings list: one text showing the settings title.
 */
public class HeaderViewHolder extends BaseViewHolder {

    private final TextView titleText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        // The header layout holds a single TextView without id.
        if (itemView instanceof TextView) {
            titleText = (TextView) itemView;
        } else if (itemView instanceof ViewGroup && ((ViewGroup) itemView).getChildCount() > 0
                && ((ViewGroup) itemView).getChildAt(0) instanceof TextView) {
            titleText = (TextView) ((ViewGroup) itemView).getChildAt(0);
        } else {
            titleText = null;
        }
    }

    @Override
    public void onBindData(Bundle args) {
        // The first bind only refreshes the text, then marks the holder bound.
        updateContent(args);
        bound = true;
    }

    @Override
    public void updateContent(Bundle args) {
        if (titleText != null) {
            // The title comes from a fixed resource, so args are ignored and repeated binds set
            // the same text.
            titleText.setText(StringResources.SETTINGS_TITLE);
        }
    }
}
