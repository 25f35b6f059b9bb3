/*
 * Lists faculty names as clickable RecyclerView rows. Each tap goes to one optional listener with
 * the row's adapter position, which indexes the same Faculty list.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.Faculty;

import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder> {
    LayoutInflater inflater;
    List<Faculty> items;
    private TeacherClickListener listener;


    public TeacherAdapter(Context context, List<Faculty> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(TeacherClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final TeacherViewHolder holder, int position) {

        holder.nameText.setText(items.get(position).getName());

        // A plain float size is read as scaled pixels, so every name is 14sp, overriding whatever
        // the layout sets.
        holder.nameText.setTextSize(14);


    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_teacher, parent, false);
        return new TeacherViewHolder(view);
    }

    class TeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;

        public TeacherViewHolder(View itemView) {
            super(itemView);

            // The whole row handles taps, with the holder acting as its own click listener.
            itemView.setOnClickListener(this);
            nameText = (TextView) itemView.findViewById(R.id.text_superhero);
        }


        @Override
        public void onClick(View v) {
            // Without a registered listener taps do nothing. If the row is being removed or
            // rebound, RecyclerView.NO_POSITION is passed on.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface TeacherClickListener {
        void onItemClick(View v, int position);
    }
}
