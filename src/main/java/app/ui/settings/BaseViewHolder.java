package app.ui.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the settings rows. A row is bound once with onBindData; later binds of the same holder
 * only refresh its content.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /** Set by onBindData. */
    protected boolean bound = false;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * First bind of the row; args may be null.
     */
    public abstract void onBindData(Bundle args);

    /**
     * Later binds. The base binds again.
     */
    public void updateContent(Bundle args) {
        onBindData(args);
    }
}
