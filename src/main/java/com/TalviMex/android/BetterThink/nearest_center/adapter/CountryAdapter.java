/*
 * Adapts a list of CityItem objects for display, one row per city showing only its name, and
 * supplies a Filter for text lookup. The adapter keeps its own list reference instead of handing
 * it to ArrayAdapter, so getCount, getItem and getView all read that list directly. The filter
 * refills one shared name list on each non-null query.
 */
package com.TalviMex.android.BetterThink.nearest_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.CityItem;

import java.util.ArrayList;
import java.util.Iterator;

public class CountryAdapter extends ArrayAdapter<CityItem> implements Filterable {

    Context context;
    /**
     * Held by reference from the constructor; a null list makes getCount return 0.
     */
    private ArrayList<CityItem> countries = null;
    /**
     * Reused across filter runs: cleared and refilled in place, then returned as the FilterResults
     * value.
     */
    private ArrayList<String> filteredNames = new ArrayList<>();

    public CountryAdapter(Context context, int resource, ArrayList<CityItem> cities) {
        super(context, resource);
        this.countries = cities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.countries != null ? this.countries.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public CityItem getItem(int i) {
        return this.countries.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated only when no recycled row is passed in; a recycled view is reused and its
            // text overwritten.
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.country_row_layout, viewGroup, false);
        }
        CityItem country = this.countries.get(position);
        if (country != null) {
            TextView nameText = (TextView) view.findViewById(R.id.country_name);
            ((TextView) view.findViewById(R.id.country_code)).setVisibility(View.GONE);
            if (nameText != null) {
                nameText.setText(country.getName());
            }
        }
        return view;
    }


    private Filter filter = new Filter() {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // A null query skips matching and returns whatever names the previous run left in the
            // list.
            if (charSequence != null) {
                CountryAdapter.this.filteredNames.clear();
                Iterator<CityItem> it = CountryAdapter.this.countries.iterator();
                while (it.hasNext()) {
                    CityItem country = it.next();
                    // Case-insensitive substring test: query "ban" matches "Bangalore" because
                    // "bangalore" contains "ban".
                    if (country.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        CountryAdapter.this.filteredNames.add(country.getName());
                    }
                }
            }
            filterResults.values = CountryAdapter.this.filteredNames;
            filterResults.count = CountryAdapter.this.filteredNames.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((CityItem) resultValue).getName();
        }
    };
}
