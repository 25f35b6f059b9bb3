/*
 * Runs a header slider: a ViewPager over a list of slides, a centred bottom label showing the page
 * as "n / total", and a main-thread Handler that moves to the next page every duration
 * milliseconds. Adding a slide refreshes the adapter and the label and starts the cycle; the
 * cycling flag keeps a second start from queuing a second timer. Each page change updates the
 * label and, when a custom animation is set, plays it on the newly selected slide's view.
 */
package com.TalviMex.android.BetterThink.headerSlider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.headerSlider.animation.SliderAnimation;
import com.TalviMex.android.BetterThink.headerSlider.items.BaseSliderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The header image slider: a pager of slides that turns to the next one every few seconds, with a
 * page indicator ("2 / 3") as its navigator.
 */
public class SliderLayout extends RelativeLayout {

    /** How a page moves in and out. */
    public enum PresetTransformer {
        /** The leaving page folds towards its edge while the next one unfolds. */
        Accordion {
            @Override
            void transform(View page, float position) {
                // A page to the left (position below 0) shrinks towards its left edge with scale 1
                // + position, one to the right towards its right edge with 1 - position; -0.25 and
                // 0.25 both give 0.75, and 0 gives full width.
                page.setPivotX(position < 0 ? 0 : page.getWidth());
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
            }
        };

        abstract void transform(View page, float position);
    }

    public final ViewPager viewPager;
    private final TextView indicator;
    private final List<BaseSliderItem> slides = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderAnimation animation;
    private long duration = 4000;
    private boolean cycling;

    /**
     * Each page is the slide's own view, made once by BaseSliderItem, so the view itself is the
     * key isViewFromObject compares; destroyItem only detaches it, and instantiateItem reattaches
     * the same view later.
     */
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = slides.get(position).getView();
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one slide or none the page stays put but the runnable still reposts itself, so
            // cycling resumes once more slides arrive; with 3 slides, item 2 wraps to (2 + 1) % 3
            // = 0.
            if (slides.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % slides.size());
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        LayoutParams bottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        bottom.addRule(CENTER_HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        addView(indicator, bottom);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition();
                if (animation != null) {
                    animation.animate(slides.get(position).getView());
                }
            }
        });
    }

    public void addSlider(BaseSliderItem slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        showPosition();
        startAutoCycle();
    }

    public void setPresetTransformer(final PresetTransformer transformer) {
        // The method reference adapts the enum's transform to the pager's page transformer; false
        // keeps the normal drawing order.
        viewPager.setPageTransformer(false, transformer::transform);
    }

    public void setCustomAnimation(SliderAnimation animation) {
        this.animation = animation;
    }

    /** The time each slide stays, in milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
        // A running cycle is restarted so the new delay counts from now instead of after the tick
        // already queued.
        if (cycling) {
            stopAutoCycle();
            startAutoCycle();
        }
    }

    public void setNavigators(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void stopAutoCycle() {
        cycling = false;
        // After this only addSlider starts the cycle again, since startAutoCycle is private.
        handler.removeCallbacks(next);
    }

    private void startAutoCycle() {
        if (!cycling) {
            cycling = true;
            handler.postDelayed(next, duration);
        }
    }

    private void showPosition() {
        // The label is 1-based: item 1 of 3 shows "2 / 3"; with no slides it is blanked.
        indicator.setText(slides.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + " / " + slides.size());
    }
}
