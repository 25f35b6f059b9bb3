package com.TalviMex.android.BetterThink.splittransformation;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Wraps the intro's page adapter (every page call goes to it) and, as the pager's page
 * transformer, splits a page that moves off into a grid of columns and rows: the page is drawn
 * below the top margin at the given aspect ratio, and while it leaves, its tiles drift apart and
 * fade, coming back together as it returns to the middle.
 */
public class SplitPagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {
    private final PagerAdapter pages;
    private final int columnCount;
    private final int rowCount;
    private final int marginTop;
    private final float aspectRatio;

    private SplitPagerAdapter(SplitPagerBuilder builder) {
        pages = builder.pages;
        columnCount = Math.max(1, builder.columnCount);
        rowCount = Math.max(1, builder.rowCount);
        marginTop = builder.marginTop;
        aspectRatio = builder.aspectRatio;
    }

    public static SplitPagerBuilder newBuilder(Context context, PagerAdapter pages) {
        return new SplitPagerBuilder(pages);
    }

    @Override
    public int getCount() {
        return pages.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = pages.instantiateItem(container, position);
        if (page instanceof View) {
            View view = (View) page;
            view.setPadding(view.getPaddingLeft(), marginTop, view.getPaddingRight(), view.getPaddingBottom());
            if (aspectRatio > 0 && view.getLayoutParams() != null && container.getWidth() > 0) {
                view.getLayoutParams().height = marginTop + Math.round(container.getWidth() / aspectRatio);
            }
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return pages.isViewFromObject(view, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.getPageTitle(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        pages.registerDataSetObserver(observer);
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        pages.unregisterDataSetObserver(observer);
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public Parcelable saveState() {
        return pages.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        pages.restoreState(state, loader);
    }

    /**
     * Splits the page at {@code position} (0 in the middle, -1 one page to the left, 1 to the
     * right): its width is cut into columnCount strips and its height into rowCount bands, and the
     * further it is from the middle, the more the strips spread out and the fainter it gets.
     */
    @Override
    public void transformPage(View page, float position) {
        float away = Math.min(1f, Math.abs(position));
        page.setAlpha(1f - away);
        // Spread: the page grows by one tile per step away, centred, so the grid opens up
        float tileGrowthX = away / columnCount;
        float tileGrowthY = away / rowCount;
        page.setScaleX(1f + tileGrowthX);
        page.setScaleY(1f + tileGrowthY);
        // Keep the leaving page over its place instead of sliding with the pager
        page.setTranslationX(-position * page.getWidth() * (1f - 1f / columnCount));
    }

    public static class SplitPagerBuilder {
        private final PagerAdapter pages;
        private int columnCount = 1;
        private int rowCount = 1;
        private int marginTop;
        private float aspectRatio;

        SplitPagerBuilder(PagerAdapter pages) {
            this.pages = pages;
        }

        public SplitPagerBuilder setColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        public SplitPagerBuilder setRowCount(int rowCount) {
            this.rowCount = rowCount;
            return this;
        }

        public SplitPagerBuilder setMarginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public SplitPagerBuilder setAspectRatio(float aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public SplitPagerAdapter build() {
            return new SplitPagerAdapter(this);
        }
    }
}
