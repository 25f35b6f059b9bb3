/*
 * Shows the test packs the server returns for the user's account type and opens a screen for the
 * pack tapped. onCreateView reads the account type, attaches an adapter over an empty list and
 * calls loadPacks, which posts a form with request code 115. The reply comes back through
 * onResult, which adds Pack objects to the shared packs list and swaps in an adapter with this
 * fragment as its click listener. When offline, the fragment shows a toast if packs are already
 * listed and the no-network icon if not; tapping that icon or the error text calls loadPacks
 * again.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.PackAdapter2;
import com.TalviMex.android.BetterThink.model.Pack;
import com.TalviMex.android.BetterThink.mainclasses.IeltsActivity;
import com.TalviMex.android.BetterThink.mainclasses.MyTests;
import com.TalviMex.android.BetterThink.mainclasses.TestDetails;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the retry views and the pack rows, and as the callback for
 * its one API request.
 */
public class PacksFragment extends Fragment implements View.OnClickListener, ApiCallback, PackAdapter2.OnItemClickListener {

    ImageView noNetworkIcon;

    TextView emptyView;

    View rootView;

    /**
     * Parsed once in onCreateView from a string preference; the value 1 adds a synthetic "Your
     * Tests" first row and sends position 0 to MyTests.
     */
    private int accountType;

    RecyclerView packsRecycler;

    /**
     * Shared by the adapters and onItemClick; the positions onItemClick receives index into this
     * list, so its order must match what the adapter shows.
     */
    List<Pack> packs;

    PackAdapter2 adapter;

    String categoryUrl;

    /**
     * Kept after the request is sent so the error reports in onResult can include the form that
     * was posted.
     */
    FormBody.Builder params;

    TextView errorMessage;

    /**
     * Only the type "get", in any letter case, does anything; any other value returns without a
     * request.
     */
    private void loadPacks(String type) {
        if (type.equalsIgnoreCase("get")) {
            categoryUrl = "https://cms.quizprep.example/apps/quiz_app/quiz_app_20.php/category";

            params = new FormBody.Builder();
            // Posts the account type, and the stored user_id under the key cms_id; 115 is the
            // request code onResult switches on.
            params.add("account_type", "" + accountType);
            params.add("cms_id", PreferenceHelper.getString(getActivity(), "user_id"));

            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(getActivity(), categoryUrl, params, 115, this);

            // Hides an earlier error so a retry does not leave the old error text on screen.
            errorMessage.setVisibility(View.GONE);

            if (NetworkChecker.getInstance(getActivity()).isOnline()) {
                CommonUtil.showLoading(getContext(), task, "Loading", false, false);
                noNetworkIcon.setVisibility(View.GONE);
                task.execute();
            } else {

                // Offline with packs already listed, the list stays and only a toast appears; with
                // none, the no-network icon is shown as the tap target for a retry.
                if (packs.size() > 0) {
                    CommonUtil.showShortToast(getActivity(), getString(R.string.no_network));
                } else {
                    noNetworkIcon.setVisibility(View.VISIBLE);
                    CommonUtil.dismissDialogs();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.content_packs, container, false);

        // Integer.parseInt throws NumberFormatException if the stored account_type is absent or
        // not a number, so the preference must hold a numeric string before this view is created.
        accountType = Integer.parseInt(PreferenceHelper.getString(getActivity(), "account_type"));

        noNetworkIcon = (ImageView) rootView.findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);

        errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        errorMessage.setOnClickListener(this);

        packsRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        packs = new ArrayList<>();

        // This first adapter gets no item click listener; rows respond to taps only after onResult
        // builds a new adapter and registers this fragment.
        adapter = new PackAdapter2(packs, getActivity());
        packsRecycler.setAdapter(adapter);
        packsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        // The request starts as soon as the view is inflated, so every field that loadPacks and
        // onResult use is set above this call.
        loadPacks("get");

        return rootView;
    }

    @Override
    public void onItemClick(View view, int pos) {

        Intent intent;

        // With account type 1, position 0 is the "Your Tests" row that onResult puts first, so it
        // opens MyTests whatever its id.
        if (pos == 0 && accountType == 1) {

            intent = new Intent(getActivity(), MyTests.class);

        } else {

            // The id is parsed as an int, so a pack whose id was missing or not numeric in the
            // reply makes this call throw; id 598 opens IeltsActivity, and any other id opens
            // TestDetails with the Pack as an extra.
            if (Integer.parseInt(packs.get(pos).getId()) == 598) {

                intent = new Intent(getActivity(), IeltsActivity.class);

            } else {
                intent = new Intent(getActivity(), TestDetails.class);
                intent.putExtra("pack", packs.get(pos));
            }
        }


        startActivity(intent);
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {

        // The callback can arrive after the fragment is detached; getActivity is then null, and
        // the toasts and getString calls below need an attached fragment.
        if (getActivity() == null) {
            return;
        }

        CommonUtil.dismissDialogs();

        if (getActivity() == null) {
            return;
        }

        // Offline feedback appears only when the request failed and no network is found; a failure
        // while the network is up goes on to the response checks below.
        if (!success && !CommonUtil.isNetworkAvailable(getActivity())) {

            if (packs.size() > 0) {
                CommonUtil.showShortToast(getActivity(), getString(R.string.no_network));
            } else {
                noNetworkIcon.setVisibility(View.VISIBLE);
                CommonUtil.dismissDialogs();
            }
        } else {

            if (!response.isEmpty()) {

                if (CommonUtil.isSuccessResponse(response)) {

                    switch (requestCode) {

                        case 115:

                            try {

                                JSONObject globalObject = new JSONObject(response);

                                // packs is not cleared here, so each successful load adds the
                                // synthetic row and the details entries after whatever the list
                                // already holds.
                                if (accountType == 1) {
                                    Pack yourTestsPack = new Pack();
                                    yourTestsPack.setId("1");
                                    yourTestsPack.setName("Your Tests");
                                    packs.add(yourTestsPack);
                                }

                                // A missing details array throws JSONException, which the handler
                                // below turns into a toast and an error report.
                                JSONArray detailsArray = globalObject.getJSONArray("details");

                                for (int i = 0; i < detailsArray.length(); i++) {

                                    Pack pack = new Pack();

                                    JSONObject packObject = detailsArray.getJSONObject(i);

                                    // A field missing from an entry stays unset on that Pack
                                    // instead of failing the whole parse.
                                    if (packObject.has("id")) {
                                        pack.setId(packObject.getString("id"));
                                    }


                                    if (packObject.has("name")) {
                                        pack.setName(packObject.getString("name"));
                                    }


                                    packs.add(pack);

                                }

                                // A new adapter replaces the one from onCreateView so that this
                                // fragment can be registered as its click listener.
                                if (!packs.isEmpty()) {
                                    packsRecycler.setVisibility(View.VISIBLE);
                                    adapter = new PackAdapter2(packs, getActivity());
                                    packsRecycler.setAdapter(adapter);
                                    packsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    adapter.setOnItemClickListener(this);

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();

                                CommonUtil.showShortToast(getActivity(),
                                        CommonUtil.getErrorMessage(response));
                                CommonUtil.sendErrorReport(getActivity(), requestCode, params, response, e);
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtil.showShortToast(getActivity(),
                                        CommonUtil.getErrorMessage(response));
                            }

                            break;

                    }


                } else {

                    // On a non-success reply the body is parsed again: error 1 shows the error
                    // text, and any other error shows the empty view; a success value other than 0
                    // changes nothing on screen.
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getInt("success") == 0) {

                            if (obj.has("error") && obj.getInt("error") == 1) {
                                emptyView.setVisibility(View.GONE);
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                                packsRecycler.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                                packsRecycler.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that cannot be parsed shows the error text, which keeps whatever
                        // text it last had, and hides the list.
                        emptyView.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        packsRecycler.setVisibility(View.GONE);
                        CommonUtil.sendErrorReport(getActivity(), requestCode, params, response, e);

                    } catch (Exception e) {
                        e.printStackTrace();
                        emptyView.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        packsRecycler.setVisibility(View.GONE);
                    }

                }
            } else {
                // An empty body shows the tappable error text with CommonUtil's message for it and
                // hides the list.
                emptyView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                packsRecycler.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The no-network icon and the error text both retry the same request; clicks on any other
        // view are ignored.
        if (v.getId() == noNetworkIcon.getId() || v.getId() == errorMessage.getId()) {
            loadPacks("get");
        }
    }
}
