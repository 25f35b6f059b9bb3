/*
 * Feeds a drag-and-drop grid of sheet images kept in items2, passing the same list to the
 * DNDAdapter base through setItems after each change. Each cell shows its one-based sheet number
 * and writes it back into its SheetData. It loads the image with Glide at 250 by 250 and offers
 * remove and update buttons, plus a tap that opens the image full screen in a dialog.
 * UploadActionListener is told when a removal empties the list and which position should have its
 * image replaced.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.TouchImageView;
import com.TalviMex.android.BetterThink.dragdrop.DNDAdapter;
import com.TalviMex.android.BetterThink.dragdrop.PositionTag;
import com.TalviMex.android.BetterThink.model.SheetData;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class UploadSheetAdapter extends DNDAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<SheetData> items2 = new ArrayList<SheetData>();
    UploadActionListener listener;

    public UploadSheetAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }


    public void clearItems() {
        items2.clear();
        notifyDataSetChanged();
        setItems(items2);
    }

    public void setListener(UploadActionListener listener) {
        this.listener = listener;
    }

    public void addItem(SheetData sheetData) {
        items2.add(sheetData);
        notifyDataSetChanged();
        setItems(items2);
    }

    public interface UploadActionListener {
        public void onListEmptied();

        public void onUpdateRequested(int position);
    }

    /**
     * Builds a title-less dialog with a transparent background that fills the window with a
     * zoomable image view. Glide loads the url with an override of 640 by 960. A tap outside the
     * image or on the close text dismisses the dialog.
     */
    public void showFullScreenImage(String url) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        View view = inflater.inflate(R.layout.full_screen_image_dialog, null);
        final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.touch_image_view);
        CustomTextView close = (CustomTextView) view.findViewById(R.id.tv_cross);
        close.setFont(CommonUtil.FontType.AWESOME, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DrawableRequestBuilder<String> requestBuilder = Glide.with(context).load(url);
        requestBuilder.override(640, 960);
        requestBuilder.into(imageView);
        dialog.addContentView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UploadItemHolder holder;

        // The PositionTag index is set only when a view is first created, so a recycled view keeps
        // the index it was made with.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.upload_grid_item, null);
            holder = new UploadItemHolder(position);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.sheetNumberView = (TextView) convertView.findViewById(R.id.sheet_number);
            holder.closeButton = (CustomTextView) convertView.findViewById(R.id.close);
            holder.updateButton = (CustomTextView) convertView.findViewById(R.id.update_image);
            convertView.setTag(holder);

        } else {

            holder = (UploadItemHolder) convertView.getTag();

        }
        holder.updateButton.setFont(CommonUtil.FontType.AWESOME, 0);
        holder.closeButton.setFont(CommonUtil.FontType.AWESOME, 0);
        holder.sheetNumberView.setText(String.valueOf(position + 1));
        // Sheet numbers are rebuilt from display order on each bind, e.g. the third cell gets "3".
        // After a drag or a removal, the numbers follow the new order once cells are bound again.
        items2.get(position).setSheetNumber("" + (position + 1));
        DrawableRequestBuilder<String> requestBuilder = Glide.with(context).load(items2.get(position).getImagePath());
        requestBuilder.fitCenter();
        requestBuilder.override(250, 250);
        requestBuilder.into(holder.imageView);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index the item at the bound position and hands the shortened list to
                // the base. The listener hears of it only when the last sheet is gone.
                items2.remove(position);
                setItems(items2);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Position", "" + position);

                if (items2.size() == 0) {
                    if (listener != null) {
                        listener.onListEmptied();
                    }
                }
            }
        });

        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The bound position is passed on so the listener knows which sheet's image to
                    // replace.
                    listener.onUpdateRequested(position);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullScreenImage(items2.get(position).getImagePath());
            }
        });
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "adapter|url", items2.get(position).getImagePath());
        // Drag handling from the base is attached to this cell on each bind, using the current
        // position.
        bindDragListeners(position, convertView);

        return convertView;
    }

    public class UploadItemHolder extends PositionTag {
        CustomTextView closeButton, updateButton;
        ImageView imageView;
        TextView sheetNumberView;

        public UploadItemHolder(int index) {
            super(index);
        }
    }
}
