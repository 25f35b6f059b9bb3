/*
 * Supplies grid cells for a list of image items. Each cell is inflated once, and its image view is
 * cached in a holder stored as the view tag. On every bind, the item's path becomes a file URI
 * that Picasso loads as a 50 by 50 center-cropped thumbnail with a placeholder. Tapping a cell
 * flips the view's own selected flag, so selection is kept only on the views.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.ImageItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    ArrayList<ImageItem> items;
    Activity activity;
    LayoutInflater inflater;

    public ImageGridAdapter(Activity activity, ArrayList<ImageItem> items, Context context) {
        this.activity = activity;
        this.items = items;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageHolder holder;

        // Only a fresh view is inflated and given a holder. A recycled view brings its holder back
        // through the tag, which skips repeated view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_layout, parent, false);
            holder = new ImageHolder();
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);

        } else {

            holder = (ImageHolder) convertView.getTag();

        }
        String path = "file://" + items.get(position).getPath();

        RequestCreator imageRequest = Picasso.with(activity).load(Uri.parse(path));
        imageRequest.placeholder(R.drawable.no_image);
        imageRequest.resize(50, 50);
        imageRequest.centerCrop();
        imageRequest.into(holder.imageView);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        return convertView;
    }

    class ImageHolder {
        ImageView imageView;
    }
}
