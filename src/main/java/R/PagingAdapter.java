/*
 * Abstract RecyclerView adapter that records, on each full data change, whether the item count
 * moved since the previous change, and leaves per-row binding to subclasses through bindItem.
 */
package R;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PagingAdapter extends RecyclerView.Adapter {

    private int lastItemCount = 0;
    private int prefetchThreshold = 10;

    private boolean loadMoreEnabled = true;

    private RecyclerView.AdapterDataObserver changeObserver = new RecyclerView.AdapterDataObserver()
    {
        @Override public void onChanged()
        {
            super.onChanged();
            setLoadMoreEnabled(true);
            unregisterAdapterDataObserver(this);
        }
    };

    public PagingAdapter(){
        super();
        // setHasStableIds throws once observers are attached, so it runs before the constructor
        // registers its own observer.
        if (!hasObservers()) {
            setHasStableIds(true);
        }
        // Each onChanged compares the current count with the one stored at the previous change.
        // Example: counts of 20 and then 20 turn loading off, while the first change, with
        // lastItemCount still 0, leaves it on.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // loading more stays enabled only while the item count keeps changing
                loadMoreEnabled = (lastItemCount <= 0 || lastItemCount != getItemCount());
                lastItemCount = getItemCount();
            }
        });
    }

    /**
     * Overrides the flag only until the next full change recomputes it.
     */
    public void setLoadMoreEnabled(boolean enabled){
        loadMoreEnabled = enabled;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (loadMoreEnabled && getItemCount() > prefetchThreshold) {
            getItemCount();
        }
        // Subclasses bind every row here, whatever the loading flag says.
        bindItem(holder, position);
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);
}
