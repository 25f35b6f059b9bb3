package com.TalviMex.android.BetterThink.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through photos, full screen. Its host gives the photos (setPhotos), removes from the live
 * list (getPaths) and then tells the pager's adapter that the data changed.
 */
public class ImagePagerFragment extends Fragment {
    private final ArrayList<String> paths = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setAdapter(new PhotoAdapter());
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

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        // Every page is made again when the list changes, so a removed photo leaves the pager
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            String path = paths.get(position);
            Glide.with(container.getContext()).load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                    .fitCenter().into(imageView);
            imageView.setTag(path);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
