/*
 * Shows the topics of one pack, grouped into tabs. onCreate reads the Pack from the intent extra
 * "pack" and calls loadDetails, which posts the pack's exam level id with request code 116.
 * onResult turns the reply into TestCategory sections through parseDetails and parseTopics, then
 * builds one TopicListFragment per section and links the tabs to the pager. Server errors, empty
 * results and lost connections each show a view, and tapping the error message or the no-network
 * icon sends the request again.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.TopicListFragment;
import com.TalviMex.android.BetterThink.model.Pack;
import com.TalviMex.android.BetterThink.model.TestCategory;
import com.TalviMex.android.BetterThink.model.Topic;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import okhttp3.FormBody;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both network replies and retry taps; onClick acts only on the error message and the
 * no-network icon.
 */
public class TestDetails extends AppCompatActivity implements ApiCallback, View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    TextView errorMessage;
    TextView noItemMessage;
    Pack pack;
    String apiUrl;
    FormBody.Builder request;
    /**
     * Replaced by a new list on each successful load and read by setupViewPager to build the tabs.
     */
    List<TestCategory> sections;
    ImageView noNetworkIcon;

    /**
     * Each topic field is copied only when its key exists, so a missing key leaves that field
     * unset. An element that fails to parse is reported and skipped, while the rest are still
     * returned.
     */
    private List<Topic> parseTopics(JSONArray detailsArray) {
        List<Topic> tests = new ArrayList<>();

        if (detailsArray.length() > 0) {
            for (int i = 0; i < detailsArray.length(); i++) {
                try {
                    JSONObject detailObject = detailsArray.getJSONObject(i);
                    Topic test = new Topic();
                    if (detailObject.has("topic_id")) {
                        test.setTopicId(detailObject.getString("topic_id"));
                    }
                    if (detailObject.has("topic_name")) {
                        test.setTopicName(detailObject.getString("topic_name"));
                    }

                    if (detailObject.has("tests")) {
                        test.setTests(detailObject.getString("tests"));
                    }

                    if (detailObject.has("exam_level_id")) {
                        test.setExamLevelId(detailObject.getString("exam_level_id"));
                    }
                    if (detailObject.has("videos")) {
                        // videos is read as an integer and stored as text, so 3 becomes "3".
                        test.setVideos(detailObject.getInt("videos") + "");
                    }

                    tests.add(test);
                } catch (JSONException e) {
                    e.printStackTrace();
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    // The report uses request code 116 and the whole topic array as its payload,
                    // not just the element that failed.
                    CommonUtil.sendErrorReport(this, 116, request, detailsArray.toString(), e);
                }
            }
        }
        return tests;
    }

    /**
     * Adds one fragment per section, titled with the section name. Indices follow insertion order,
     * so getItem(i) returns the fragment just added, and its "topics" argument holds that
     * section's topic list.
     */
    private void setupViewPager(ViewPager viewPager) {
        TopicPagerAdapter adapter = new TopicPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < sections.size(); i++) {
            adapter.addFragment(new TopicListFragment(), sections.get(i).getName());

            Bundle b = new Bundle();
            b.putSerializable("topics", (Serializable) sections.get(i).getTopics());
            adapter.getItem(i).setArguments(b);
            viewPager.setAdapter(adapter);

        }
    }


    /**
     * Only the action "get" sends a request. The error message is hidden first, so a retry starts
     * from a clear screen.
     */
    private void loadDetails(String action) {
        if (action.equalsIgnoreCase("get")) {

            errorMessage.setVisibility(View.GONE);
            if (NetworkChecker.getInstance(this).isOnline()) {
                apiUrl = "https://cms.learning.example/apps/betterthink_app/betterthink_app_20.php/cat_details";

                FormBody.Builder builder = new FormBody.Builder();
                // The request carries only the pack's exam level id, so pack must be set before
                // this runs.
                builder.add("exam_level_id", pack.getExamLevelId());
                request = builder;
                ApiTask task = BetterThink.getInstance().createApiTask();
                task.configure(this, apiUrl, request, 116, this);
                CommonUtil.showLoading(this, task, "Please wait...", false, false);
                // The no-network icon is hidden before the request runs; if the device is offline,
                // the icon is shown instead and nothing is sent.
                noNetworkIcon.setVisibility(View.GONE);
                task.execute();
            } else {
                noNetworkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        switch (requestCode) {
            case 116: {
                // The reply is parsed when the call succeeded or the network is still available;
                // otherwise the no-network icon offers a retry.
                if (success || CommonUtil.isNetworkAvailable(this)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 0) {
                            // error == 1 goes to errorMessage, which retries on tap, while any
                            // other failure goes to noItemMessage, which has no click handler.
                            // Both render the server message through Html.fromHtml.
                            if (jsonObject.has("error") && jsonObject.getInt("error") == 1) {
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                            } else {
                                noItemMessage.setVisibility(View.VISIBLE);
                                noItemMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                            }
                        } else {
                            sections = new ArrayList<>(parseDetails(response));
                            if (sections.size() > 0) {
                                setupViewPager(viewPager);
                                tabLayout.setupWithViewPager(viewPager);
                                // With fewer than 4 sections the tabs use fixed mode; with 4 or
                                // more, the mode from the layout stays.
                                if (sections.size() < 4) {
                                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                                }
                            } else {
                                // An empty result, for example a reply with no "details" array,
                                // shows this tappable retry message.
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText("No details available. Tap to retry.");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendErrorReport(this, requestCode, request, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    noNetworkIcon.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    /**
     * Each section needs "name" and a "detail" array. A missing key stops parsing at that point
     * and returns the sections finished so far, so a reply without "details" gives an empty list.
     */
    public List<TestCategory> parseDetails(String response) {
        List<TestCategory> sectionList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray details = jsonObject.getJSONArray("details");
            for (int i = 0; i < details.length(); i++) {
                TestCategory section = new TestCategory();
                JSONObject temp = details.getJSONObject(i);
                section.setName(temp.getString("name"));
                section.setTopics(parseTopics(temp.getJSONArray("detail")));
                sectionList.add(section);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
        }
        return sectionList;
    }

    @Override
    public void onClick(View view) {
        // Both retry targets send the same request again through loadDetails.
        if (view.getId() == noNetworkIcon.getId() || view.getId() == errorMessage.getId()) {
            loadDetails("get");
        }
    }

    /**
     * Fragments and titles are kept in two parallel lists, so position i in one always matches
     * position i in the other.
     */
    class TopicPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorMessage.setOnClickListener(this);
        noItemMessage = (TextView) findViewById(R.id.no_item);
        pack = (Pack) getIntent().getSerializableExtra("pack");
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        sections = new ArrayList<>();
        setTitle(pack.getName());
        loadDetails("get");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                isItemSelected = true;
                break;
        }

        return isItemSelected;
    }
}
