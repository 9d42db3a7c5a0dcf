/*
 * RecyclerView adapter that always reports zero items, so a list using it shows no rows; if asked
 * for a holder it supplies a blank view filling the parent, and binding does nothing.
 */
package R;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderAdapter extends RecyclerView.Adapter {

    public PlaceholderAdapter(){
        super();
        // Stable ids must be set before any observer attaches, because setHasStableIds throws
        // otherwise.
        if (!hasObservers()) {
            setHasStableIds(true);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the stable id.
        return position;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        View placeHolder = new View(parent.getContext());
        placeHolder.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PlaceholderAdapter.PlaceholderViewHolder(placeHolder);
    }

    @Override public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
    }

    private static class PlaceholderViewHolder extends RecyclerView.ViewHolder
    {
        public PlaceholderViewHolder( View itemView )
        {
            super(itemView);
        }
    }

}
