/*
 * Shows a Camera tab and a Gallery tab in a ViewPager linked to a TabLayout, both backed by an
 * ImagePickerTabAdapter that holds the two fragments in a fixed order. onCreate installs the
 * toolbar with an up arrow, fills and attaches the adapter through setupViewPager, and then binds
 * the TabLayout so the tabs take the adapter's titles. When the user reaches the Gallery page, the
 * page-change listener asks both fragments to reload their images.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.CameraFragment;
import com.TalviMex.android.BetterThink.fragments.GalleryFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ImagePickerTabAdapter pagerAdapter;

    ViewPager.OnPageChangeListener pageChangeListener =  new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 triggers nothing; only moving to page 1 reloads. The casts rely on
            // setupViewPager adding CameraFragment first and GalleryFragment second, and swapping
            // that order would throw ClassCastException here.
            switch (position) {
                case 0: break;
                case 1:
                    // Reload the images of both tabs when the gallery page is shown
                    CameraFragment cameraFragment = (CameraFragment) pagerAdapter.instantiateItem(viewPager, 0);
                    cameraFragment.loadImages();
                    GalleryFragment galleryFragment = (GalleryFragment) pagerAdapter.instantiateItem(viewPager, 1);
                    galleryFragment.loadImages();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Keeps fragments and titles in two lists that addFragment grows together, so getItem and
     * getPageTitle use the same index. Asking for a position past the two added entries throws
     * IndexOutOfBoundsException.
     */
    class ImagePickerTabAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ImagePickerTabAdapter(FragmentManager fragment) {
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
        pagerAdapter = new ImagePickerTabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new CameraFragment(), "Camera");
        pagerAdapter.addFragment(new GalleryFragment(), "Gallery");
        viewPager.setAdapter(pagerAdapter);
        // The listener is registered only after the adapter exists, because its fragment lookups read
        // pagerAdapter.
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The binding comes after setupViewPager so the tabs take the adapter's titles, Camera and
        // then Gallery.
        tabLayout.setupWithViewPager(viewPager);
    }
}
