/*
 * Renders nearby centres, each row showing a logo, name, address, rating, distance, timing, a
 * featured label and a terminated state. Taps on the row and on its directions area go to an
 * OnCentreActionListener set by the caller, while the share icon is handled here by opening a
 * plain-text chooser. Terminated centres are drawn faded and disabled. The centre list is kept in
 * a static field, so every instance shares it and each new adapter replaces it.
 */
package com.TalviMex.android.BetterThink.nearest_center.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util2.NetworkMessages;
import com.TalviMex.android.BetterThink.nearest_center.transform.CentreImageTransform;
import com.TalviMex.android.BetterThink.nearest_center.model.CentreInfo;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class NearestCentreAdapter extends RecyclerView.Adapter<NearestCentreAdapter.CentreViewHolder> {
    Context context;
    LayoutInflater inflater;
    private OnCentreActionListener listener;
    /**
     * Static: any code that reads NearestCentreAdapter.centres sees the list given to the most
     * recently built adapter.
     */
    public static List<CentreInfo> centres;
    /**
     * These two values, 15 and 2, are passed to CentreImageTransform for every logo.
     */
    public static int cornerRadius = 15;
    public static int borderWidth = 2;




    public NearestCentreAdapter(Context context, List<CentreInfo> centres) {
        this.context = context;
        this.centres = centres;
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * Enables or disables the view and, depth-first, every descendant, because setEnabled on a
     * ViewGroup does not pass down to its children.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                setEnabledRecursive(viewGroup.getChildAt(i), enabled);
        }
    }
    @Override
    public int getItemCount() {
        return centres.size();
    }

    /**
     * The listener may be null; both click handlers check for null before calling it.
     */
    public void setListener(OnCentreActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CentreViewHolder holder, final int position) {
        CommonUtil.setViewTypeface(context, holder.nameText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        CommonUtil.setViewTypeface(context, holder.ratingText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(context, holder.addressText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(context, holder.directionText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(context, holder.poweredByText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        CommonUtil.setViewTypeface(context, holder.featuredText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.setViewTypeface(context, holder.terminatedText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);

        holder.nameText.setText(centres.get(position).getName());
        holder.addressText.setText(centres.get(position).getAddress());
        holder.ratingText.setText(centres.get(position).getRating());
        // poweredBy must be non-null: an empty value shows nothing, while a value "X" shows
        // "Powered By X".
        holder.poweredByText.setText(centres.get(position).getPoweredBy().equalsIgnoreCase("")?"":"Powered By "+centres.get(position).getPoweredBy());
        // The distance string gets "km" appended, so "2.5" is shown as "2.5km".
        holder.directionText.setText(centres.get(position).getDistance()+"km");
        holder.terminatedText.setText(centres.get(position).getTiming());

        // The featured label shows only when featured is exactly 1.
        if(centres.get(position).getFeatured() == 1) {
            holder.featuredText.setVisibility(View.VISIBLE);
        }
        else {
            holder.featuredText.setVisibility(View.GONE);
        }

        // A terminated centre (flag 1) gets 60% alpha, a disabled container, a visible label and a
        // hidden powered-by line. The else branch resets all four because rows are recycled;
        // INVISIBLE keeps the label's space in the layout.
        if(centres.get(position).getTerminated() == 1) {
            holder.terminatedText.setVisibility(View.VISIBLE);
            holder.container.setAlpha((float) 0.6);
            // Disabling the container stops it from delivering taps to its click listener.
            setEnabledRecursive(holder.container, false);
            holder.poweredByText.setVisibility(View.GONE);

        }
        else {
            setEnabledRecursive(holder.container, true);
            holder.terminatedText.setVisibility(View.INVISIBLE);
            holder.container.setAlpha((float) 1.0);
            holder.poweredByText.setVisibility(View.VISIBLE);

        }

        // NetworkMessages.checkAgain is a global flag read at bind time, so a change shows only on
        // rows that are bound again.
        if(NetworkMessages.checkAgain) {
            holder.directionsLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.directionsLayout.setVisibility(View.GONE);
        }

        // Passes the position captured at bind time, whereas a tap on the row reports
        // getAdapterPosition.
        holder.directionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDirectionsClick(v, position);
                }
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // create intent to show chooser
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,"Share Center");
                // The shared text is the centre's share text, a newline, then its share link.
                intent.putExtra(Intent.EXTRA_TEXT,centres.get(position).getShareText()+"\n"+centres.get(position).getShareLink());
                // create chooser
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "Share Via"));
            }
        });

        // Glide loads imageUrl into the logo, showing no_centre_image while loading and on
        // failure, and applies CentreImageTransform with the radius and border above.
        DrawableTypeRequest<String> load = Glide.with(context).load(centres.get(position).getImageUrl());
        load.placeholder(R.drawable.no_centre_image);
        load.error(R.drawable.no_centre_image);
        load.bitmapTransform(new Transformation[]{new CentreImageTransform(context, cornerRadius, borderWidth) });
        load.into(holder.logo);
    }


    @Override
    public CentreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CentreViewHolder vh;
        View v= inflater.inflate(R.layout.nearestcenter_row, parent, false);
        vh = new CentreViewHolder(v);
        return vh;
    }

    public interface OnCentreActionListener {
        void onItemClick2(View view, int position);
        void onDirectionsClick(View view, int position);
    }

    public class CentreViewHolder extends RecyclerView.ViewHolder{
        ImageView logo, shareIcon;
        TextView nameText;
        TextView addressText, ratingText, directionText, poweredByText;
        RelativeLayout container;
        LinearLayout directionsLayout;
        TextView featuredText, terminatedText;



        public CentreViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl);
            shareIcon = (ImageView) itemView.findViewById(R.id.shareIc);
            logo = (ImageView) itemView.findViewById(R.id.centreLogo);
            ratingText = (TextView) itemView.findViewById(R.id.centreRating);
            nameText = (TextView) itemView.findViewById(R.id.centreName);
            addressText = (TextView) itemView.findViewById(R.id.centreAddress);
            directionText = (TextView) itemView.findViewById(R.id.centreDirection);
            poweredByText = (TextView) itemView.findViewById(R.id.powerdByCentre);
            directionsLayout = (LinearLayout) itemView.findViewById(R.id.gps_linear);
            featuredText = (TextView) itemView.findViewById(R.id.tv_featured);
            terminatedText = (TextView) itemView.findViewById(R.id.tv_terminated);




            // This listener is set once for each holder; getAdapterPosition gives the position at
            // tap time, which is NO_POSITION (-1) while the item is being removed.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick2(v, getAdapterPosition());
                    }
                }
            });


        }
    }
}
