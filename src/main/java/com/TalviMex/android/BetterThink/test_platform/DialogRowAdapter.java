/*
 * Adapts a list of DialogRow objects to rowdialog views. getView inflates a row once, keeps its
 * two text views and mark image in a DialogRowViewHolder stored as the view's tag, and on every
 * bind reapplies the fonts, the HTML-rendered title and text, and the mark background. Image tags
 * inside the text are resolved by name to drawable resources in the app's own package.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;

public class DialogRowAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes to the caller's list appear after the next
     * notifyDataSetChanged.
     */
    private ArrayList<DialogRow> rows;
    Context context;

    public DialogRowAdapter(Context context, ArrayList<DialogRow> rows) {
        this.rows = rows;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DialogRowViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so layout params on the row's root element in XML are
            // not applied.
            convertView = inflater.inflate(R.layout.rowdialog, null);
            holder = new DialogRowViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.diagtext1);
            holder.textView = (TextView) convertView.findViewById(R.id.diagtext2);
            holder.markView = (ImageView) convertView.findViewById(R.id.markview);

            // The holder stays on the view so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (DialogRowViewHolder) convertView.getTag();
        }

        // Fonts are set on every bind, recycled views included.
        CommonUtil.setViewTypeface(context, holder.titleView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(context, holder.textView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        holder.titleView.setText(Html.fromHtml(rows.get(position).getTitle()));
        holder.textView.setText(Html.fromHtml(rows.get(position).getText(), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // For an img tag such as src="star", this looks up R.drawable.star by name in the
                // app package; bounds are set to the intrinsic size because a drawable with empty
                // bounds draws nothing.
                int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                Drawable d = ContextCompat.getDrawable(context, id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null));

        // Recycled rows keep the previous background, so a row with markRes 0 is reset to white
        // instead of showing another row's mark.
        if (rows.get(position).getMarkRes() != 0) {
            holder.markView.setBackgroundResource(rows.get(position).getMarkRes());
        } else {
            holder.markView.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    static class DialogRowViewHolder {
        TextView textView, titleView;
        ImageView markView;
    }

}
