/*
 * Hosts a tabbed pager of test lists. onCreate builds the pager with an upcoming tab and a missed
 * tab, links it to the tab strip and reads the launch extras. The static selectedTab, taken from
 * the tab extra, decides what onResume does: either the pager moves to index 2 and
 * HistoryFragment's page counter is reset, or the upcoming list is reloaded. The app_in_bg extra
 * decides whether back and the toolbar home item return normally or reopen the home screen.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.HistoryFragment;
import com.TalviMex.android.BetterThink.fragments.PendingFragment;
import com.TalviMex.android.BetterThink.fragments.UpcomingFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyTests extends AppCompatActivity
{
    private ViewPager viewPager;
    UpcomingFragment upcomingFragment;
    private TabLayout tabLayout;
    /**
     * Static, so it outlives this instance. onCreate resets it to empty before reading the extra,
     * so a value from an earlier launch does not carry over.
     */
    public static String selectedTab = "";
    /**
     * Stays true, which means plain back handling, unless the launch intent carries app_in_bg.
     */
    boolean appInBackground = true;
    /**
     * The casts in onPageSelected rely on the order the fragments are added here: instantiateItem
     * returns the fragment TabPagerAdapter.getItem made for the index, UpcomingFragment at index 0
     * and PendingFragment at index 1.
     */
    private void setupViewPager(final ViewPager viewPager) {
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        upcomingFragment = new UpcomingFragment();
        adapter.addFragment(upcomingFragment, "UPCOMING");
        adapter.addFragment(new PendingFragment(), "MISSED");
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            // Each branch asks the fragment at that index to load its data. The history branch
            // increments HistoryFragment.currentPage before passing it.
            @Override
            public void onPageSelected(int position)
            {
                if (position == 0)
                    ((UpcomingFragment) adapter.instantiateItem(viewPager, position)).loadTests(MyTests.this);

                else if (position == 1)
                    ((PendingFragment) adapter.instantiateItem(viewPager, position)).loadPage();

                else if(position == 2)
                    ((HistoryFragment) adapter.instantiateItem(viewPager, position)).loadHistory(MyTests.this, ++HistoryFragment.currentPage, false) ;
            }

        });
    }

    @Override
    public void onBackPressed()
    {
        // When app_in_bg was false, back opens HomePage with CLEAR_TOP and NEW_TASK and finishes
        // this screen, instead of returning to the previous one.
        if(!appInBackground)
        {
            Intent myIntent = new Intent(this, HomePage.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish() ;

        }
        else
        {
            viewPager.getCurrentItem();
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tests);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Your Tests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        selectedTab = "";
        if(getIntent().hasExtra("tab"))
            selectedTab = getIntent().getStringExtra("tab");
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("app_in_bg")) {
                    appInBackground = getIntent().getExtras().getBoolean("app_in_bg");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId())
        {
            case android.R.id.home:

                // Calls this class's own onBackPressed, so the home item follows the same
                // app_in_bg rule as the back key.
                onBackPressed();
                handled = true;

                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so the same
     * index gives a page and its title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragmentList.get(position);
        }

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        if(selectedTab.equalsIgnoreCase("history")) {
            viewPager.setCurrentItem(2, true);
            HistoryFragment.currentPage = 0;
        }
        else
        {
            // Runs on every resume, including the first one after onCreate, so the upcoming list
            // reloads each time the screen returns.
            upcomingFragment.loadTests(this);

        }
    }
}
