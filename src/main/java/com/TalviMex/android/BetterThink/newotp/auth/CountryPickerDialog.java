/*
 * Shows a searchable country list in an AlertDialog and hands the chosen country's code to a
 * CountrySelectionListener. The constructor builds CountryItem objects from CountryData's parallel
 * arrays. show inflates the layout, wires the SearchView and builds the adapter, and each text
 * change filters a copy of the full list by name. filteredCountries mirrors the rows the adapter
 * is showing, which is how a clicked position is turned back into a country.
 */
package com.TalviMex.android.BetterThink.newotp.auth;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.CountryAdapter;
import com.TalviMex.android.BetterThink.model.CountryItem;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.CountryData;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerDialog implements SearchView.OnQueryTextListener, CountryAdapter.CountryClickListener {

    private CountrySelectionListener listener;

    private RecyclerView recyclerView;
    private View dialogView;
    private CountryAdapter adapter;
    private ArrayList<CountryItem> allCountries;
    private Context context;
    private CustomTextView noItemView;


    /**
     * Holds the items in the order currently displayed; each search reassigns it so the click
     * handler can index into it.
     */
    List<CountryItem> filteredCountries = new ArrayList<>();
    private AlertDialog dialog;

    public CountryPickerDialog(CountrySelectionListener listener, Context context) {
        this.listener = listener;
        this.context = context;

        {
            filteredCountries.clear();
            // names, codes and shortNames are read by the same index, so codes and shortNames need
            // at least as many entries as names, or this loop throws.
            for (int i = 0; i < CountryData.names.length; i++) {
                CountryItem countryItem = new CountryItem();
                countryItem.setName(CountryData.names[i]);
                countryItem.setCode(CountryData.codes[i]);
                countryItem.setShortName(CountryData.shortNames[i]);

                filteredCountries.add(countryItem);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Adapter ", "count " + filteredCountries.size());
            }
        }

    }


    /**
     * Keeps a country when its lowercased name contains the lowercased filter, using the default
     * locale; for example "ind" keeps a name "India". An empty filter keeps every country.
     */
    private List<CountryItem> filterCountries(List<CountryItem> countries, String filter) {
        filter = filter.toLowerCase();
        List<CountryItem> filteredList = new ArrayList<>();
        for (CountryItem country : countries) {
            String name = country.getName().toLowerCase();
            if (name.contains(filter)) {
                filteredList.add(country);
            }
        }
        return filteredList;
    }

    private void setSearchTextSize(SearchView searchView, int size) {
        try {
            // getIdentifier returns 0 when no resource has this name.
            int search_text_id = searchView.getContext().getResources().getIdentifier("app:id/search_src_text", null, null);
            AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(search_text_id);
            // Fall back to walking the SearchView's layout when the id lookup finds nothing
            if (search_text == null) {
                // Assumes the search field sits at child 0, then 2, then 1, then 0 of nested
                // LinearLayouts; a SearchView laid out differently makes these casts or lookups
                // throw.
                LinearLayout ll = (LinearLayout) searchView.getChildAt(0);
                LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
                LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
                search_text = (AutoCompleteTextView) ll3.getChildAt(0);
            }
            search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } catch (Exception exception) {
            // The same walk runs again when the id lookup or the size change throws; an exception
            // thrown here leaves the method.
            LinearLayout ll = (LinearLayout) searchView.getChildAt(0);
            LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
            LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
            AutoCompleteTextView search_text = (AutoCompleteTextView) ll3.getChildAt(0);
            search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

    }

    private void setupRecyclerView() {
        // Snapshot of the full list, taken before any search; every query filters from it.
        allCountries = new ArrayList<>(filteredCountries);
        recyclerView = dialogView.findViewById(R.id.country_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Adapter ", "count " + filteredCountries.size());
        adapter = new CountryAdapter(context, filteredCountries);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }


    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.country_list_layout, null);
        CustomTextView crossView = dialogView.findViewById(R.id.cross_icon);
        crossView.setFont(CommonUtil.FontType.ICON_FONT, 0);
        TextView selectText = dialogView.findViewById(R.id.selectText);
        SearchView searchView = dialogView.findViewById(R.id.searchView);
        // The size 12 is applied in scaled pixels (sp).
        setSearchTextSize(searchView, 12);
        noItemView = dialogView.findViewById(R.id.noitemfound);
        CommonUtil.setViewTypeface(context, selectText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        // Must run before the query listener is set, because applySearchQuery uses the snapshot,
        // list and adapter that this creates.
        setupRecyclerView();
        searchView.setQueryHint("Search..");
        searchView.setOnQueryTextListener(this);

        builder.setView(dialogView);
        // dialog is assigned before the close button or a row click can run, since both dismiss
        // it.
        dialog = builder.create();

        crossView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onItemClick2(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "adapter ", "ItemClicked= " + filteredCountries.get(position).getCode());
        // position indexes filteredCountries, which matches the displayed rows; the listener gets
        // only the country code, then the dialog closes.
        listener.onCountrySelected(filteredCountries.get(position).getCode());
        dialog.dismiss();
    }

    public interface CountrySelectionListener extends View.OnClickListener {
        void onCountrySelected(String countryCode);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks submit as handled, since filtering already happens on every text
        // change.
        return true;
    }

    public void applySearchQuery(String query) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Query Frag=", "search=" + query);
        // Starts from a fresh copy of the snapshot, so narrowing or widening the query always
        // filters the full list, not the previous result.
        filteredCountries = new ArrayList<>(allCountries);
        // When the query is cleared, the full list is shown again and scrolled to the top; with an
        // empty snapshot nothing changes on screen.
        if (query.length() == 0) {
            if (allCountries.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noItemView.setVisibility(View.GONE);
                adapter.updateItems(allCountries);
                recyclerView.scrollToPosition(0);
            }
        } else {
            // Because of trim, a query of only spaces filters by "" and matches every country.
            List<CountryItem> filterList = filterCountries(filteredCountries, query.trim());
            // With no match, the list is hidden and the no-item view is shown; filteredCountries
            // stays the full copy, but no row can be clicked while hidden.
            if (filterList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noItemView.setVisibility(View.GONE);
                adapter.updateItems(filterList);
                recyclerView.scrollToPosition(0);
                filteredCountries = filterList;
            } else {
                recyclerView.setVisibility(View.GONE);
                noItemView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        applySearchQuery(newText);
        return true;
    }

}
