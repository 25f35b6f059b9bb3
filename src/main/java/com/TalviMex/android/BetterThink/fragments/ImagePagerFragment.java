package com.TalviMex.android.BetterThink.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through photos, full screen. Its host gives the photos (setPhotos), removes from the live
 * list (getPaths) and then tells the pager's adapter (PhotoPagerAdapter) that the data changed.
 */
public class ImagePagerFragment extends Fragment {
    private final ArrayList<String> paths = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setAdapter(new PhotoPagerAdapter(getActivity(), paths));
        return viewPager;
    }

    public void setPhotos(ArrayList<String> photos, int currentItem) {
        paths.clear();
        if (photos != null) {
            paths.addAll(photos);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(currentItem, false);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
