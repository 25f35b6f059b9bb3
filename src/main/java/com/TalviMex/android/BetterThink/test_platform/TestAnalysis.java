/*
 * Shows the analysis of a test in a ViewPager holding a single AnalysisFragment, titled with the
 * test_name extra. The fragment receives the activity's intent extras as its arguments. onCreate
 * looks up the question navigation, question strip, mark-as-correct and report-error views into
 * public fields after the pager is set up. The page-change callbacks are registered but do
 * nothing, and the home arrow finishes the activity.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TestAnalysis extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Public view references filled in onCreate only after setupViewPager runs; until then they
     * are null.
     */
    public ViewPager viewPager;
    public ImageButton backButton , nextButton;
    public HorizontalScrollView questionScroll;
    public LinearLayout markCorrectLayer, questionContainer;
    public Button markCorrectButton;
    public TextView questionNoView, markCorrectHelp;
    public ImageView reportErrorButton;
    Toolbar toolbar;

    /**
     * Passes the intent's extras bundle itself as the fragment arguments, logs it, and gives the
     * adapter one page with an empty title.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
        Fragment analysisFragment = new AnalysisFragment();
        Bundle bundle = getIntent().getExtras();
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TestAnalysis", "bundle=" + bundle);
        analysisFragment.setArguments(bundle);
        adapter.addFragment(analysisFragment, "");
        viewPager.setAdapter(adapter);
    }

    /**
     * Called by the pager for scroll, selection and state changes; all three bodies are empty, so
     * registering this listener changes nothing.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analysisnew_activity);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras must be non-null here, or both this line and the title line throw.
        Log.e("DEVLOG", "= "+ getIntent().getExtras().getString("test_name"));
        getSupportActionBar().setTitle(getIntent().getExtras().getString("test_name"));

        viewPager = ((ViewPager) findViewById(R.id.viewpager));
        viewPager.addOnPageChangeListener(this);

        // The adapter is attached before the remaining views are looked up.
        setupViewPager(viewPager);

        backButton = ((ImageButton) findViewById(R.id.back));
        nextButton = ((ImageButton) findViewById(R.id.next));
        questionScroll = ((HorizontalScrollView) findViewById(R.id.horizontalScrollView));
        questionContainer = ((LinearLayout) findViewById(R.id.ques_container));
        questionNoView = ((TextView) findViewById(R.id.question_no));
        markCorrectLayer = ((LinearLayout) findViewById(R.id.mark_as_correct_layer));
        markCorrectButton = ((Button) findViewById(R.id.mark_as_correct));
        markCorrectHelp = ((TextView) findViewById(R.id.mark_as_correct_help));
        reportErrorButton = ((ImageView) findViewById(R.id.report_error));
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i in one list matches index i in
     * the other. The page count comes from the fragment list.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentListAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Adds to both lists together, which keeps getPageTitle in step with getItem. Here it is
         * called before setAdapter.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
