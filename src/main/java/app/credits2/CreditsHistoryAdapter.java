/*
 * Turns pages of credit bookings into RecyclerView rows. Booking rows come first, then, when the
 * loaded history is empty and a message is set, one message row, then the footer if one is set.
 * updateBalance replaces the list from a page's offset on, and getNextOffset gives the offset for
 * the next request. getItemCount, getItemViewType and getItemId all derive the extra rows'
 * positions from the same entry count and flags.
 */
package app.credits2;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataAdapter.BalanceReportCreditEntryAdapter;
import com.example.myapp.DataServices.DataModel.BalanceReportCreditEntry;
import com.example.myapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the credits history: one per booking (icon, readable key, date and info, amount),
 * a message row while the loaded history is empty and an optional footer view.
 */
public class CreditsHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entry ids are positions and never negative, so the other types double as negated ids: -1 for
     * the empty row and -2 for the footer.
     */
    private static final int TYPE_ENTRY = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final List<BalanceReportCreditEntry> entries = new ArrayList<>();
    private String emptyMessage;
    private View footer;
    /** Set by the first page, so the empty message only shows for a history known to be empty. */
    private boolean loaded;

    /**
     * A null list leaves loaded false, so no empty message shows until a first page arrives.
     */
    public CreditsHistoryAdapter(Context context, List<BalanceReportCreditEntry> entries) {
        this.context = context;
        if (entries != null) {
            this.entries.addAll(entries);
            loaded = true;
        }
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
        notifyDataSetChanged();
    }

    public void setFooter(View footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }

    /**
     * Puts a page of bookings in place at offset: offset 0 starts the list anew, a later page
     * replaces what stood from its offset on.
     */
    public void updateBalance(BalanceReportCreditEntry[] credits, int offset) {
        // The offset is clamped to 0 through the held count. With 20 held, offset 10 keeps rows 0
        // to 9 and puts the page after them, offset 30 appends at 20, and a negative offset starts
        // over.
        int from = Math.max(0, Math.min(offset, entries.size()));
        // Clearing the subList removes that tail from the backing list itself.
        entries.subList(from, entries.size()).clear();
        if (credits != null) {
            Collections.addAll(entries, credits);
        }
        // A null or empty page still marks the history as loaded, so an empty result shows the
        // message row.
        loaded = true;
        notifyDataSetChanged();
    }

    /** Offset of the next page to request: the number of bookings held. */
    public int getNextOffset() {
        return entries.size();
    }

    private boolean showsEmptyRow() {
        return loaded && entries.isEmpty() && emptyMessage != null;
    }

    @Override
    public int getItemCount() {
        // For example, with no bookings, a message and a footer, there are 2 rows: position 0 is
        // the message and position 1 is the footer.
        return entries.size() + (showsEmptyRow() ? 1 : 0) + (footer != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < entries.size()) {
            return TYPE_ENTRY;
        }
        // Without a message row, every position past the bookings is the footer.
        return showsEmptyRow() && position == entries.size() ? TYPE_EMPTY : TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        // entries keep their place when pages are appended; the extra rows get ids of their own
        int type = getItemViewType(position);
        return type == TYPE_ENTRY ? position : -type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ENTRY) {
            return new CreditsItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.credits_history_item, parent, false));
        }
        View view;
        if (viewType == TYPE_EMPTY) {
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            // 24 dp turned into pixels; at density 2 that is 48 px on each side.
            int padding = (int) (24 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            view = text;
        } else {
            view = footer;
            // The footer is a single view, reused for every footer holder. It is detached from any
            // earlier parent, since a view with a parent cannot be added to another.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // RecyclerView.LayoutParams at full width replace whatever params the view had before.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_EMPTY) {
            ((TextView) holder.itemView).setText(emptyMessage);
            return;
        }
        // The footer is bound as it is, with nothing set.
        if (type != TYPE_ENTRY) {
            return;
        }
        BalanceReportCreditEntry entry = entries.get(position);
        CreditsItemViewHolder row = (CreditsItemViewHolder) holder;
        // A null key is handled as an empty key by the lookups.
        String key = entry.getKey() != null ? entry.getKey() : "";
        row.icon.setImageDrawable(BalanceReportCreditEntryAdapter.getEntryIconDrawable(key, entry.getInfo(), entry.getAmount()));
        row.titleText.setText(BalanceReportCreditEntryAdapter.getReadableKeyString(key));
        StringBuilder subtitle = new StringBuilder();
        if (entry.getCreatedAt() != null) {
            // The date format comes from the adapter's context, or from the row's context when
            // none was given.
            subtitle.append(DateFormat.getDateFormat(context != null ? context : holder.itemView.getContext()).format(entry.getCreatedAt()));
        }
        String info = BalanceReportCreditEntryAdapter.getReadableInfoString(entry.getInfo());
        if (!info.isEmpty()) {
            // The dot separator is added only when a date already stands before the info.
            subtitle.append(subtitle.length() > 0 ? " \u00b7 " : "").append(info);
        }
        row.subtitleText.setText(subtitle);
        // Positive amounts get an explicit plus sign, negative ones already print their minus, and
        // zero prints as 0.
        row.amountText.setText(entry.getAmount() > 0 ? "+" + entry.getAmount() : String.valueOf(entry.getAmount()));
    }
}
