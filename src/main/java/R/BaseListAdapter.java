package R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. A null list starts empty; stableIds is handed to
 * setHasStableIds, so subclasses that pass true must override getItemId.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter {

    protected final List items;

    protected BaseListAdapter(List items, boolean stableIds) {
        this.items = items != null ? items : new ArrayList();
        setHasStableIds(stableIds);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
