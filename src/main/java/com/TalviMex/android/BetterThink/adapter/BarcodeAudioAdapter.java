/*
 * Binds a list of audio items to rows that show the name, a color strip cycling through six
 * colors, and either a done indicator or a menu icon depending on whether the item has a barcode.
 * Row and audio-icon taps go to onItemClick and menu taps go to onMenuClick, both through the
 * listener given to setListener. updatePlayedCount and markDone change the item in the list and
 * then redraw every row. The list is kept by reference, so outside changes to it also show on the
 * next bind.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.AudioItem;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class BarcodeAudioAdapter extends RecyclerView.Adapter<BarcodeAudioAdapter.BarcodeViewHolder> {

    LayoutInflater inflater;
    public List<AudioItem> items;
    Context context;
    /**
     * Six drawables are built once from color resources; each bind picks one by position modulo 6.
     */
    private Drawable[] stripColors;

    private BarcodeActionListener listener;

    public BarcodeAudioAdapter(Context context, List<AudioItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        stripColors = new Drawable[]{ContextCompat.getDrawable(context, R.color.strip_color_first), ContextCompat.getDrawable(context, R.color.strip_color_second), ContextCompat.getDrawable(context, R.color.strip_color_third),
                ContextCompat.getDrawable(context, R.color.strip_color_fourth), ContextCompat.getDrawable(context, R.color.strip_color_fifth), ContextCompat.getDrawable(context, R.color.strip_color_sixth)};
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(BarcodeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BarcodeViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getName());

        // setBackground needs API 16; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Position 7 gives index 1, the second color, so the strip pattern repeats every six
            // rows.
            holder.colorView.setBackground(stripColors[position % 6]);
        } else {
            holder.colorView.setBackgroundDrawable(stripColors[position % 6]);
        }


        // Items with a null or empty barcode hide the menu and show the done indicator; items with
        // a barcode do the reverse.
        if (TextUtils.isEmpty(items.get(position).getBarcode())) {
            holder.menuButton.setVisibility(View.GONE);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "adapter", "DANA t=" + items.get(position).getTotal() + " p=" + items.get(position).getPlayed());
            if (items.get(position).getTotal() == 0) {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when the total is 0.
                holder.doneButton.setVisibility(View.INVISIBLE);
            } else {
                holder.doneButton.setVisibility(View.VISIBLE);
                holder.doneButton.setImageResource(R.drawable.ic_done_all);

                // Only a played value of exactly 1 gets the full-color icon; any other value gets
                // the gray one.
                if (items.get(position).getPlayed() == 1) {
                    holder.doneButton.setImageResource(R.drawable.ic_done_all);
                } else {
                    holder.doneButton.setImageResource(R.drawable.ic_done_all_gray);
                }


            }


        } else {
            holder.doneButton.setVisibility(View.GONE);

            holder.menuButton.setVisibility(View.VISIBLE);

            // markDone sets the flag that switches this icon from dull to full.
            if (items.get(position).isDone()) {
                holder.menuButton.setImageResource(R.drawable.ic_barcode_trans);
            } else {
                holder.menuButton.setImageResource(R.drawable.ic_barcode_trans_dull);
            }

        }
        CommonUtil.setViewTypeface(context, holder.nameText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    /**
     * Writes the played value into the item and redraws all rows; position must be a valid index,
     * or get throws.
     */
    public void updatePlayedCount(int position, int played) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", " notifyDoneSection pos=" + position + " played=" + played + "b list=" + items.get(position).getPlayed());
        items.get(position).setPlayed(played);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", " notifyDoneSection pos=" + position + " played=" + played + "a list=" + items.get(position).getPlayed());
        notifyDataSetChanged();
    }

    public void markDone(int position) {
        items.get(position).setDone(true);
        notifyDataSetChanged();
    }

    @Override
    public BarcodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.barcode_audio_row_new, parent, false);
        return new BarcodeViewHolder(v);
    }

    public class BarcodeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageButton audioButton, doneButton, menuButton;
        View colorView;

        public BarcodeViewHolder(View itemView) {
            super(itemView);

            RelativeLayout divView = (RelativeLayout) itemView.findViewById(R.id.rl);
            colorView = itemView.findViewById(R.id.col_view);

            nameText = (TextView) itemView.findViewById(R.id.ques_name);
            audioButton = (ImageButton) itemView.findViewById(R.id.audio_ic);
            doneButton = (ImageButton) itemView.findViewById(R.id.ib_done);
            menuButton = (ImageButton) itemView.findViewById(R.id.menu_ic);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This handler does not check for a null listener, so setListener must be
                    // called before a menu can be tapped.
                    listener.onMenuClick(view, getAdapterPosition());
                }
            });
            // The audio icon behaves like a click on the whole row
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemView.performClick();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while data is
                        // being updated; it is passed on unchanged.
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface BarcodeActionListener {
        public void onItemClick(View view, int position);

        public void onMenuClick(View view, int position);
    }
}
