package app.ui.list;

import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.ResourceIds;

/**
 * ViewHolder for rendering an action button within a list item.
 * Displays the action button and handles its click events.
 */
public class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View  itemRoot;
    public CustomBackgroundButton  actionButton;
    public View subtitleView;


    private ActionListener actionListener;


    /**
     * Constructs a new ButtonViewHolder and initializes the views.
     *
     * @param itemView The root view of the item layout.
     */
    public ButtonViewHolder(View itemView) {

        super(itemView);
        itemRoot     = itemView;
        // The layout must contain actionButton; without it this returns null and the next line
        // throws NullPointerException, so the null check in bindAction never sees null from here.
        actionButton = itemView.findViewById(ResourceIds.actionButton);
        // The holder is its own click listener, which is why onClick checks the view id before
        // calling back.
        actionButton.setOnClickListener(this);
        subtitleView = itemRoot.findViewById(ResourceIds.actionSubtitle);
    }

    /**
     * Binds a label and click listener to the action button.
     * If the text or listener is null or empty, hides the button.
     *
     * @param text     The label to display on the button.
     * @param listener The click listener to handle button taps.
     */
    public void bindAction(String text, ActionListener listener) {
        if (actionButton != null) {
            // A null or empty label, or a null listener, hides the button rather than showing one
            // that cannot act.
            if (text == null || text.isEmpty() || listener == null) {
                actionButton.setVisibility(View.GONE);  // Hide button if invalid input
            } else {
                this.actionListener = listener;
                actionButton.setText(text);
                actionButton.setVisibility(View.VISIBLE);  // Show button
            }
        }
    }

    /**
     * Handles click events on the action button.
     * Triggers the listener callback and provides haptic feedback.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Nothing is called back until bindAction has stored a listener at least once.
        if (actionListener != null && v.getId() == ResourceIds.actionButton) {
            actionListener.onAction();
            // Haptic feedback follows the callback, so it still plays if onAction changes the
            // view.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
