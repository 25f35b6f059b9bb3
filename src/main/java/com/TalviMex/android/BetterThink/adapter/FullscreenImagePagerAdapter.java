/*
 * Serves full-screen, zoomable pages for a ViewPager, one per local file path in the list, with
 * Picasso decoding each file into a TouchImageView. Each page has a close button that finishes the
 * hosting activity. The inflated page view itself is the key object that isViewFromObject and
 * destroyItem rely on.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class FullscreenImagePagerAdapter extends PagerAdapter {


    private AppCompatActivity activity;
    private LayoutInflater inflater;


    private List<String> imagePaths;

    public FullscreenImagePagerAdapter(AppCompatActivity activity, List<String> imagePaths, LayoutInflater inflater) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);

        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        Button btnClose = (Button) viewLayout.findViewById(R.id.btnClose);
        // fit() waits until the view is measured and scales the bitmap down to that size, so large
        // photos are not decoded at full resolution.
        RequestCreator request = Picasso.with(activity).load(new File(imagePaths.get(position)));
        request.fit();
        request.into(imgDisplay);


        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of layout_fullscreen_image to be a RelativeLayout; any other
        // root type throws ClassCastException when the page is destroyed.
        container.removeView((RelativeLayout) object);

    }
}
