package com.TalviMex.android.BetterThink.headerSlider.items;

import android.content.Context;
import android.view.View;

/** One slide of the header slider: an image from a URL, with a placeholder and a size. */
public abstract class BaseSliderItem {
    protected final Context context;
    protected String imageUrl;
    protected int placeholder;
    protected int widthRes, heightRes;
    private View view;

    protected BaseSliderItem(Context context) {
        this.context = context;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPlaceholderImage(int placeholder) {
        this.placeholder = placeholder;
    }

    /** The slide's size, as dimension resources. */
    public void setImageSize(int widthRes, int heightRes) {
        this.widthRes = widthRes;
        this.heightRes = heightRes;
    }

    /** The slide's view, made once. */
    public View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    protected abstract View createView();
}
