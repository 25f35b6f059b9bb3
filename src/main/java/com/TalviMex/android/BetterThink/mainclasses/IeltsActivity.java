/*
 * Hosts a two-tab screen in which a ViewPager pages between an IeltsTestsFragment titled UPLOAD
 * and an IeltsReportFragment titled REPORTS, with a TabLayout mirroring the pager. onCreate
 * installs the toolbar with an up arrow and calls setupViewPager to fill and attach the
 * IeltsTabAdapter. Only after that does it bind the TabLayout, so the tabs are built from the
 * adapter's titles. The toolbar's home item returns to the previous screen, and every other menu
 * item goes to the superclass handler.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.IeltsReportFragment;
import com.TalviMex.android.BetterThink.fragments.IeltsTestsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class IeltsActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    IeltsTabAdapter pagerAdapter;

    ViewPager.OnPageChangeListener pageChangeListener =  new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Pager adapter backed by two parallel lists. addFragment appends to both at once, so the
     * fragment at index i always matches the title at index i, and getCount follows the fragment
     * list. The fragments are created once in setupViewPager and held for the life of the adapter.
     */
    class IeltsTabAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public IeltsTabAdapter(FragmentManager fragment) {
            super(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new IeltsTabAdapter(getSupportFragmentManager());
        // Insertion order fixes the tab positions: UPLOAD is page 0 and REPORTS is page 1.
        pagerAdapter.addFragment(new IeltsTestsFragment(), "UPLOAD");
        pagerAdapter.addFragment(new IeltsReportFragment(), "REPORTS");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ielts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Upload Your Writing Tests");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(viewPager);
        // The adapter must already be set on the pager at this point, or the TabLayout has no
        // pages or titles to build its tabs from.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This stays false for every item except home, including nav_refresh, so those items reach
        // the superclass handler in the return statement.
        boolean processed = false;

        switch(item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                processed = true;
                break;

            case R.id.nav_refresh:
                viewPager.getCurrentItem();
                break;

        }

        return processed?true:super.onOptionsItemSelected(item);
    }
}
