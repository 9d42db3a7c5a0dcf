/*
 * Lists slogan strings below a leading header row, so row n shows slogans[n - 1], and a tap on a
 * slogan's text passes that text to the SloganSelectListener. The header row drops its padding and
 * hides its text. Every other row restores the top padding read from the inflated layout. All rows
 * share one background tint, taken from the first bound text view.
 */
package R;

import app.util.Logger;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;

public class SloganAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    private int paddingTop;

    private SloganSelectListener listener;
    private ColorStateList tintList;

    public SloganAdapter(String[] slogans) {
        // Copies the array into a new list, so later changes to the caller's array are not seen.
        items = new ArrayList(Arrays.asList(slogans));
    }

    @NonNull
    @Override
    public SloganViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(LayoutIds2.slogan_item, parent, false);
        // Saved so bindItem can put back the layout's top padding on rows that previously served
        // as the header.
        paddingTop = view.getPaddingTop();
        return new SloganViewHolder(view);
    }


    public void bindItem(@NonNull SloganViewHolder holder, int position) {
        // Example: with three slogans getItemCount is 4; row 0 is the header and row 3 shows
        // slogans[2].
        if (position == 0) {
            holder.itemView.setPadding(0, 0, 0, 0);
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.itemView.setPadding(0, paddingTop, 0, 0);
            String item = (String)items.get(position - 1);
            holder.textView.setText(item);
            holder.textView.setVisibility(View.VISIBLE);
        }

        // Captured once, from the first bound view, then applied to each row so all text
        // backgrounds use the same tint.
        if (null == tintList) {
            tintList = holder.textView.getBackgroundTintList();
        }

        // To make this not visible
        holder.divider.setVisibility(View.GONE);
        holder.textView.setBackgroundTintList(tintList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindItem((SloganViewHolder)holder, position);
    }

    public void setListener(SloganSelectListener newListener) {
        listener = newListener;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    public interface SloganSelectListener {
        void onSloganSelected(String selectedSlogan);
    }

    public class SloganViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View divider;
        private TextView textView;

        SloganViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(ResourceIds.view_divider);
            textView = itemView.findViewById(ResourceIds.text_slogan);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Logger.log("SloganRecyclerViewAdapter", "sloganDebug:    SloganEditDialogFragment - SloganRecyclerViewAdapter - onClick() - position = " +
                    getBindingAdapterPosition() + " ; getItemCount() = " +
                    getItemCount());

            // The header row hides its text view, so only slogan rows can reach this call.
            if (((null != listener) && (view.getId() == ResourceIds.text_slogan) && (null != this.textView.getText()))) {
                listener.onSloganSelected(this.textView.getText().toString());
            }
        }
    }
}
