/*
 * Shows the image paths passed in the "data" extra as full-screen pages of a ViewPager.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.FullscreenImagePagerAdapter;

import java.util.List;

public class FullScreenImageSlider extends AppCompatActivity {

    ViewPager pager;
    FullscreenImagePagerAdapter imageAdapter;
    List<String> imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_slider);
        // The list from the extra is passed to the adapter as it is, so paging follows its order
        // and starts at the first path.
        imagePaths = getIntent().getStringArrayListExtra("data");

        pager = (ViewPager) findViewById(R.id.pager);
        imageAdapter = new FullscreenImagePagerAdapter(FullScreenImageSlider.this, imagePaths, getLayoutInflater());
        pager.setAdapter(imageAdapter);
    }
}
