/*
 * Lists the entries returned by the resources endpoint and acts on a tapped one by its screen
 * type: downloading a file, opening a link in WebLink or switching a tab on the HomePage bottom
 * bar. loadResources posts the user ids with request code 147 and hides every content view while
 * waiting. onResult then rebuilds the resources list and a new adapter, or shows the empty view,
 * the error text or the no-network icon. Tapping the icon or the error text calls loadResources
 * again; onCreateView itself sends no request.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.ResourceAdapter;
import com.TalviMex.android.BetterThink.model.ResourceItem;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.FileDownloader;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesFragment extends Fragment implements View.OnClickListener, ApiCallback, ResourceAdapter.ResourceClickListener {

    View rootView;
    ImageView noNetworkIcon;
    RecyclerView recycler;
    LinearLayoutManager layoutManager;
    TextView emptyView;
    TextView errorMessage;
    RelativeLayout parentLayout;
    FormBody.Builder params;
    /**
     * Static, so every instance shares it, and each onCreateView overwrites it with the app data
     * directory.
     */
    private static String storageDir;

    /**
     * The positions onItemClick receives index into this list, which onResult clears and refills.
     */
    List<ResourceItem> resources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.resources_fragment, container, false);

        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        errorMessage = rootView.findViewById(R.id.error_message);
        errorMessage.setOnClickListener(this);

        noNetworkIcon = rootView.findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);

        storageDir = CommonUtil.getAppDataDir(getActivity());

        resources = new ArrayList<>();

        layoutManager = new LinearLayoutManager(getActivity());
        // No adapter or layout manager is attached here; both are set only when onResult has
        // items.
        recycler = (RecyclerView) rootView.findViewById(R.id.HistoryFragmentRecycler);

        return rootView;
    }

    @Override
    public void onItemClick(View v, int position) {

        // Screen types other than 1, 2 and 3 do nothing.
        switch (resources.get(position).getScreenType()) {

            case 1:

                // The file name is the last path segment of the link: ".../docs/guide.pdf" gives
                // "guide.pdf", and because split drops trailing empty strings, ".../docs/" gives
                // "docs".
                String[] array = resources.get(position).getLink().split("/");
                String fileName = array[array.length - 1];

                if (NetworkChecker.getInstance(getActivity()).isOnline()) {
                    // The target path is storageDir and the file name joined with no separator
                    // added.
                    new FileDownloader(getActivity(), storageDir + "" + fileName, resources.get(position).getLink());
                } else {
                    CommonUtil.showSnackbar(recycler, "Please check your internet connection");
                }

                break;

            case 2:

                Intent intent = new Intent(getActivity(), WebLink.class);
                intent.putExtra("link", resources.get(position).getLink());
                intent.putExtra("header_txt", resources.get(position).getHeaderText());
                intent.putExtra("is_header", resources.get(position).getIsHeader());
                startActivity(intent);

                break;

            case 3:

                int navPos = resources.get(position).getTabPosition();

                // The tab switches only while the fragment is attached, and the cast requires the
                // host activity to be a HomePage.
                if (getActivity() != null) {
                    ((HomePage) getActivity()).bottomBar.selectTabAtPosition(navPos, true);
                }

                break;
        }
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {

        if (getActivity() == null)
            return;

        CommonUtil.dismissDialogs();

        // Only request code 147 is handled; for any other code the screen stays as it is, apart
        // from the dismissed dialog.
        if (requestCode == 147) {

            // An empty body is treated as a lost connection and shows the retry icon.
            if (response.toString().isEmpty()) {
                recycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            } else {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A missing success key throws JSONException, which ends in the error text
                    // below.
                    if (jsonObject.getInt("success") == 0) {

                        if (jsonObject.has("error") && jsonObject.getInt("error") == 1) {
                            recycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                        } else {
                            recycler.setVisibility(View.GONE);
                            errorMessage.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                        }
                    } else {

                        // The list is cleared before parsing, so a failure part-way leaves only
                        // the entries read before it, with the list hidden.
                        resources.clear();
                        for (int i = 0; i < jsonObject.getJSONArray("resources").length(); i++) {

                            ResourceItem resourceItem = new ResourceItem();

                            JSONObject resourceObject = jsonObject.getJSONArray("resources").getJSONObject(i);

                            // Each field is copied only when present; a resource missing
                            // screen_type or link leaves those values unset.
                            if (resourceObject.has("status"))
                                resourceItem.setStatus(resourceObject.getInt("status"));


                            if (resourceObject.has("screen_type"))
                                resourceItem.setScreenType(resourceObject.getInt("screen_type"));

                            if (resourceObject.has("name"))
                                resourceItem.setName(resourceObject.getString("name"));

                            if (resourceObject.has("description"))
                                resourceItem.setDescription(resourceObject.getString("description"));

                            if (resourceObject.has("link"))
                                resourceItem.setLink(resourceObject.getString("link"));


                            if (resourceObject.has("is_header"))
                                resourceItem.setIsHeader(resourceObject.getInt("is_header"));

                            resources.add(resourceItem);

                        }

                        // A new adapter is built for each reply with this fragment as its
                        // listener, while the same layout manager instance is reused.
                        if (resources.size() > 0) {
                            recycler.setVisibility(View.VISIBLE);
                            ResourceAdapter adapter = new ResourceAdapter(getActivity(), resources);
                            adapter.setListener(this);
                            recycler.setLayoutManager(layoutManager);
                            recycler.setAdapter(adapter);

                        } else {
                            // An empty array shows the empty view with whatever text it last held.
                            recycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Returning here skips the error display below, which only exceptions reach.
                    return;

                } catch (JSONException e) {
                    CommonUtil.sendErrorReport(getActivity(), requestCode, params, response, e);
                } catch (Exception e) {
                    // falls through to the error message below
                }

                recycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Tapping the icon while still offline shows a snackbar and sends nothing; tapping the
        // error text reloads without that check, and any other view is ignored.
        if (v.getId() == noNetworkIcon.getId()) {
            if (!NetworkChecker.getInstance(getActivity()).isOnline()) {
                CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
                return;
            }
        } else {
            if (v.getId() != errorMessage.getId())
                return;
        }
        loadResources();
    }

    public void loadResources() {

        // The error text is hidden first, even when the fragment then turns out to be detached.
        if (errorMessage != null) {
            errorMessage.setVisibility(View.GONE);
        }

        if (getActivity() == null) {
            return;
        }

        // This uses CommonUtil.isNetworkAvailable while onClick checks NetworkChecker, so a tap on
        // the icon sends a request only when both report a connection.
        if (CommonUtil.isNetworkAvailable(getActivity())) {

            params = new FormBody.Builder();
            params.add("user_id", PreferenceHelper.getString(getActivity(), "user_id"));
            params.add("beta_id", PreferenceHelper.getString(getActivity(), "beta_id"));

            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(getActivity(), "https://cms.quizprep.example/apps/quiz_app/quiz_app_20.php/resources", params, 147, this);
            // The loading dialog is shown without a task, and onResult dismisses it.
            CommonUtil.showLoading(getContext(), null, "loading", false, false);
            task.execute();

            // Every content view is hidden while waiting, so onResult alone decides what becomes
            // visible.
            recycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);

        } else {
            recycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
        }

    }
}
