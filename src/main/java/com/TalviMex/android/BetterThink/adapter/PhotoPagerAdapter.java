/*
 * Pages through a list of photo paths in a ViewPager, with Glide loading each into a centered
 * ImageView. Paths may be web URLs or local file paths. Tapping a photo backs out of the hosting
 * CustomPhotoPagerActivity.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.CustomPhotoPagerActivity;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor always replaces this initial empty list with its argument, which is kept by
     * reference.
     */
    private List<String> photoPaths = new ArrayList<>();

    public PhotoPagerAdapter(Context context, List<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.photoPaths.size();
    }

    // Forces every page to be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View layout = inflater.inflate(R.layout.custom_row_photo_pager, container, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.iv_pager);
        String url = photoPaths.get(position);
        Uri uri;
        // Any path beginning with "http" (so "https" as well) is parsed as a URI; anything else is
        // wrapped as a file URI.
        if (url.startsWith("http"))
            uri = Uri.parse(url);
        else
            uri = Uri.fromFile(new File(url));
        DrawableRequestBuilder<Uri> request = Glide.with(context).load(uri);
        // thumbnail(0.1f) shows a copy at a tenth of the full size while the full image loads, and
        // dontAnimate skips the fade between the two.
        request.thumbnail(0.1f);
        request.dontAnimate();
        request.dontTransform();
        request.fitCenter();
        request.into(imageView);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check must come first because it guards the Activity casts. A
                // finishing activity is not asked to go back again.
                if (context instanceof CustomPhotoPagerActivity
                        && !((Activity) context).isFinishing())
                    ((Activity) context).onBackPressed();
            }
        });

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This works because instantiateItem returns the inflated layout itself as the page key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
