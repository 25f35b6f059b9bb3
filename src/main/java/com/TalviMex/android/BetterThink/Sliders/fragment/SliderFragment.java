/*
 * Shows a three-page onboarding pager, with one image per page, wrapped in a split adapter that
 * also acts as the page transformer. A square indicator is tied to the pager. Each page selection
 * updates the background, the tracked position and the next button's label. The skip button, or
 * next on the last page, stores the app version code in preferences, starts AfterSplashNew1 and
 * finishes the host activity. The view fields set in onCreateView are used later by onViewCreated,
 * onClick and onDestroyView, so those rely on that call having run first.
 */
package com.TalviMex.android.BetterThink.Sliders.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.AfterSplashNew1;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.splittransformation.SplitPagerAdapter;
import com.TalviMex.android.BetterThink.splittransformation.SquareViewPagerIndicator;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

public class SliderFragment extends Fragment implements View.OnClickListener {

    private ViewPager pager;
    private SquareViewPagerIndicator indicator;
    Button skipButton, nextButton;
    RelativeLayout parentLayout;
    /**
     * Indexed by page position in onPageSelected, so it needs at least as many entries as the
     * adapter has pages (three here).
     */
    int[] backgrounds = {R.drawable.slider1_bg, R.drawable.slider2_bg, R.drawable.slider3_bg};
    /**
     * Starts at 0 to match the pager's first page before any selection event arrives.
     */
    int currentPosition = 0;

    public SliderFragment() {
        String[] colors = {"#a9cf46", "#010101", "#f58833"};
    }

    public static SliderFragment newInstance() {
        return new SliderFragment();
    }

    @Override
    public void onDestroyView() {
        // The indicator is released before the view hierarchy goes away; the field comes from
        // onCreateView.
        indicator.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.simple_views);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_view_pager, container, false);
        parentLayout = (RelativeLayout) root.findViewById(R.id.parent);
        pager = (ViewPager) root.findViewById(R.id.view_pager);
        indicator = (SquareViewPagerIndicator) root.findViewById(R.id.indicator);
        skipButton = (Button) root.findViewById(R.id.skip);
        nextButton = (Button) root.findViewById(R.id.next);

        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The plain adapter supplies the pages, and the builder wraps it in a 10-column, 7-row
        // split with a resource top margin and an aspect ratio of 1.
        final SliderPagerAdapter adapter = new SliderPagerAdapter(getContext());
        SplitPagerAdapter.SplitPagerBuilder builder = SplitPagerAdapter.newBuilder(getContext(), adapter);
        builder.setColumnCount(10);
        builder.setRowCount(7);
        builder.setMarginTop(getResources().getDimensionPixelSize(R.dimen.margin_top));
        builder.setAspectRatio(1f);
        final SplitPagerAdapter splitPagerAdapter = builder.build();

        // The split adapter also serves as the page transformer
        pager.setAdapter(splitPagerAdapter);
        pager.setPageTransformer(false, splitPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                parentLayout.setBackgroundResource(backgrounds[i]);
                // With three pages, index 2 gives 2 + 1 == 3, so the label becomes DONE; indices 0
                // and 1 show NEXT.
                if (i + 1 == adapter.getCount()) {
                    nextButton.setText("DONE");
                } else {
                    nextButton.setText("NEXT");
                }

            }
        });
        indicator.setViewPager(pager);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                // Remember the shown version, then open the main screen
                int versionCode = CommonUtil.getAppVersionCode(getActivity());
                // The code is stored as text, so version code 7 is saved as "7".
                PreferenceHelper.putString(getActivity(), "version", "" + versionCode);
                startActivity(new Intent(getActivity(), AfterSplashNew1.class));
                getActivity().finish();
                break;

            case R.id.next:
                // DONE is accepted only when onPageSelected set that label for the last page; 3
                // matches the adapter's page count.
                if (currentPosition + 1 == 3 && nextButton.getText().equals("DONE")) {
                    versionCode = CommonUtil.getAppVersionCode(getActivity());
                    PreferenceHelper.putString(getActivity(), "version", "" + versionCode);
                    startActivity(new Intent(getActivity(), AfterSplashNew1.class));
                    getActivity().finish();
                }
                // ViewPager clamps an index past the last page to the last page, so on the last
                // page this leaves the pager where it is.
                pager.setCurrentItem(currentPosition + 1);
                break;
        }
    }

    /**
     * Supplies one inflated image page per drawable. Being static, it holds only the context
     * passed in, not the fragment.
     */
    private static class SliderPagerAdapter extends PagerAdapter {
        private final Context context;
        private final int[] drawables = {R.drawable.slider1,
                R.drawable.slider2, R.drawable.slider3};
        private final LayoutInflater inflater;

        public SliderPagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.pager_item, container, false);
            ImageView imageImageView = (ImageView) view.findViewById(R.id.image);

            imageImageView.setImageDrawable(ContextCompat.getDrawable(context, drawables[position]));

            // The page view is added to the container and returned as the key object, which is why
            // isViewFromObject compares by identity and destroyItem casts it back to a View.
            container.addView(view);
            return view;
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
