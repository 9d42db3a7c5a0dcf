/*
 * Abstract RecyclerView adapter base with no members of its own.
 */
package R;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractRecyclerAdapter extends RecyclerView.Adapter {
}
