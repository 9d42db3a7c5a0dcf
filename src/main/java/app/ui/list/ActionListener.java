package app.ui.list;

/**
 * Interface to listen for click events on the action button.
 * <p>
 * This is used to notify when the action button is clicked
 * within a RecyclerView item view.
 */
public interface ActionListener {
    /**
     * Called when the action button is clicked.
     */
    void onAction();
}
