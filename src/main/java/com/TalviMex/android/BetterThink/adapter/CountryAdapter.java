/*
 * Shows CountryItem rows (name and code, both in the Calibri typeface) in a RecyclerView and
 * passes row taps to an optional CountryClickListener. The adapter works directly on the list it
 * is given. insertItem, removeItem and moveItem each change that list and then send the matching
 * fine-grained notification, so RecyclerView can animate each change. updateItems brings the shown
 * list in line with a new one in three passes with a fixed order: drop rows that are gone, insert
 * new ones, then move rows into their new order.
 */
package com.TalviMex.android.BetterThink.adapter;

import static com.TalviMex.android.BetterThink.util.CommonUtil.FontType.CALIBRI;
import static com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR;
import static com.TalviMex.android.BetterThink.util.CommonUtil.ViewType.TEXTVIEW;
import static com.TalviMex.android.BetterThink.util.CommonUtil.logMessage;
import static com.TalviMex.android.BetterThink.util.CommonUtil.setViewTypeface;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.CountryItem;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    List<CountryItem> countries = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    private CountryClickListener listener;

    /**
     * The caller's list is kept by reference, not copied, so edits made here show up in the
     * caller's list and the reverse. A null list fails at the size call used for logging.
     */
    public CountryAdapter(Context context, List<CountryItem> countries) {
        this.context = context;
        logMessage(ERROR, "Adapter ", "count " + countries.size());
        this.countries = countries;
        inflater = LayoutInflater.from(context);
    }

    public void insertItem(int position, CountryItem countryItem) {
        countries.add(position, countryItem);
        notifyItemInserted(position);
    }

    public CountryItem removeItem(int position) {
        final CountryItem model = countries.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Removing first and then adding at toPosition gives the order notifyItemMoved describes: for
     * [A,B,C], moveItem(0,2) gives [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final CountryItem model = countries.remove(fromPosition);
        countries.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setListener(CountryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.country_row_layout, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, int position) {
        holder.countryNameView.setText(countries.get(position).getName());
        holder.countryCodeView.setText(countries.get(position).getCode());
        setViewTypeface(context, holder.countryNameView,
                TEXTVIEW, CALIBRI, Color.TRANSPARENT);
        setViewTypeface(context, holder.countryCodeView,
                TEXTVIEW, CALIBRI, Color.TRANSPARENT);
    }

    /**
     * Walks from the end so that each removal only shifts rows already visited; walking forward
     * would skip the row after every removed one. Membership uses CountryItem.equals.
     */
    private void removeMissingItems(List<CountryItem> models) {
        for (int i = countries.size() - 1; i >= 0; i--) {
            final CountryItem defaultCountry = countries.get(i);
            if (!models.contains(defaultCountry)) {
                removeItem(i);
            }
        }
    }

    /**
     * Walks the new list in ascending order, so when index i is reached every earlier model is
     * already present. That keeps i a valid insert position as long as models holds no duplicates.
     */
    private void addNewItems(List<CountryItem> models) {
        for (int i = 0, count = models.size(); i < count; i++) {
            final CountryItem model = models.get(i);
            if (!countries.contains(model)) {
                insertItem(i, model);
            }
        }
    }

    private void reorderItems(List<CountryItem> models) {
        for (int i = models.size() - 1; i >= 0; i--) {
            final CountryItem model = models.get(i);
            final int fromPosition = countries.indexOf(model);
            if (fromPosition >= 0 && fromPosition != i) {
                moveItem(fromPosition, i);
            }
        }
    }

    /**
     * The order of the passes matters. Example: shown [A,B,C], new [C,A,D]. Removing B gives
     * [A,C]; inserting D at 2 gives [A,C,D]; the reorder pass moves A from 0 to 1, giving [C,A,D].
     */
    public void updateItems(List<CountryItem> models) {
        removeMissingItems(models);
        addNewItems(models);
        reorderItems(models);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public interface CountryClickListener {
        void onItemClick2(View v, int position);
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView countryCodeView, countryNameView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            countryCodeView = (TextView) itemView.findViewById(R.id.country_code);
            countryNameView = (TextView) itemView.findViewById(R.id.country_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or before layout, and that value is passed on unchanged.
                    if (listener != null)
                        listener.onItemClick2(v, getAdapterPosition());
                }
            });
        }
    }
}
