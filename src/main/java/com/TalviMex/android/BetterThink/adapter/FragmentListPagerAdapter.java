/*
 * Serves a fixed list of fragments, supplied by the caller, to a ViewPager through
 * FragmentPagerAdapter. Each position returns the fragment stored at that index.
 */
package com.TalviMex.android.BetterThink.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentListPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private List<Fragment> fragments;


    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    // Returns the total number of pages in the adapter.
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance rather than a new one. A position outside 0..size-1
        // throws IndexOutOfBoundsException from the list.
        return fragments.get(position);
    }



}
