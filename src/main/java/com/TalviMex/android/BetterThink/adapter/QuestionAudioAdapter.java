/*
 * Shows a list of AudioRecord items as rows that each hold a circle label, styled by the item's
 * type and status. Type 2 rows show a numbered circle. It is green when status is 1 and grey
 * otherwise, and white and tappable when the row sits at autoClickPos with status 0. Type 1 rows
 * hide the circle and can click themselves once when auto-click is armed through setAutoClick. A
 * click reports the view and adapter position to the registered listener and turns the circle
 * blue. markAnswered and setAutoClick change only state, so refresh must be called before rows
 * redraw.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.AudioRecord;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class QuestionAudioAdapter extends RecyclerView.Adapter<QuestionAudioAdapter.AudioViewHolder> {

    /**
     * Receives the clicked row view and its adapter position, both for user taps and for the
     * programmatic click done during binding.
     */
    public interface OnCircleClickListener{
        void onCircleClick(View view, int position);
    }

    public List<AudioRecord> items;

    LayoutInflater inflater;
    Context context;

    private OnCircleClickListener itemClickListener;
    /**
     * One-shot flag: binding clears it just before it fires the click, so later rebinds of the
     * same row do not click again.
     */
    boolean autoClick = false;
    /**
     * Also drives the white highlight of type 2 rows, whether or not autoClick is set.
     */
    int autoClickPos = 0;

    public QuestionAudioAdapter( Context context,List<AudioRecord> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only stores the values; they take effect the next time the row at that position is bound,
     * for example after refresh().
     */
    public void setAutoClick(int position, boolean isAutoClick){
        autoClickPos = position;
        autoClick = isAutoClick;
    }

    public void setOnItemClickListener(final OnCircleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {


        AudioRecord item = items.get(position);
        // type 2 rows show a numbered circle, type 1 is the main audio row
        if(item.getType() == 2) {
            holder.circle.setText(items.get(position).getQuestionNo()+"");
            // Numbered circles start disabled, so only the highlighted pending circle below is
            // re-enabled for taps.
            holder.itemView.setEnabled(false);

            if(item.getStatus() == 1) {
                applyCircleStyle(holder.circle, R.drawable.green_circle, R.color.white);
            } else {
                applyCircleStyle(holder.circle, R.drawable.grey_circle, R.color.col888);
            }
            // Overrides the grey style: with autoClickPos 3, a type 2 item at 3 with status 0
            // becomes white and enabled, while status 1 there stays green and disabled.
            if(autoClickPos == position && item.getStatus() == 0) {
                holder.itemView.setEnabled(true);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Position", position+" isSelected else");
                applyCircleStyle(holder.circle, R.drawable.white_circle, R.color.black);

            }
            holder.circle.setVisibility(View.VISIBLE);
        } else if(item.getType() == 1) {
            holder.circle.setVisibility(View.GONE);
            holder.itemView.setEnabled(true);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "QADA", "main audio"+position+" isAutoClick="+autoClick+" autoClickPos="+autoClickPos);
            if(autoClick && autoClickPos == position && item.getStatus() == 0) {
                // Cleared before performClick so that a rebind triggered by the click handler
                // cannot fire a second click.
                autoClick = false;
                // Runs the holder's click listener, which notifies itemClickListener and paints
                // the circle blue, even though the circle is hidden on this row.
                holder.itemView.performClick();
            }
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.question_audio_row, parent, false);
        return new AudioViewHolder(view);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView circle;


        public AudioViewHolder(View itemView) {
            super(itemView);
            this.circle = (TextView) itemView.findViewById(R.id.ques_circle);

            // Set once per holder; the position is read at click time, so a recycled holder
            // reports its current row, or RecyclerView.NO_POSITION (-1) while the row is being
            // removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onCircleClick(v, AudioViewHolder.this.getAdapterPosition());
                    }

                    // The blue style lasts only until the row is bound again, which restyles it
                    // from its status.
                    applyCircleStyle(AudioViewHolder.this.circle, R.drawable.blue_circle, R.color.white);

                }
            });

        }




    }
    /**
     * Resolves the drawable and the colour from the stored context; setBackground exists only from
     * API 16, so older devices use setBackgroundDrawable.
     */
    private void applyCircleStyle(TextView textView, int drawable, int textColor) {
        Drawable circleShape = ContextCompat.getDrawable(context, drawable);
        textView.setTextColor(context.getResources().getColor(textColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(circleShape);
        } else {
            textView.setBackgroundDrawable(circleShape);
        }
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Changes only the model item; the circle turns green after refresh() rebinds it.
     */
    public void markAnswered(int position) {
        items.get(position).setStatus(1);
    }

}
