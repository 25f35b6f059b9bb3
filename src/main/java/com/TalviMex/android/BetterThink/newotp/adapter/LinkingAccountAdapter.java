/*
 * Shows a list of LinkingAccount rows in a RecyclerView, each with a logo loaded by Glide and two
 * lines of text, and passes row taps to one optional listener. The adapter reads the list given to
 * its constructor on every bind and count. Each ViewHolder reaches back to its adapter to find the
 * listener at the moment of a tap.
 */
package com.TalviMex.android.BetterThink.newotp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.newotp.model.LinkingAccount;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkingAccountAdapter extends RecyclerView.Adapter<LinkingAccountAdapter.ViewHolder> {
    LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's list itself, not a copy, so rows and count
     * follow whatever that list holds when RecyclerView asks.
     */
    List<LinkingAccount> linkingAccounts = new ArrayList<>();
    OnItemClickListener itemClickListener;
    Context context;

    public LinkingAccountAdapter(Context context, List<LinkingAccount> linkingAccounts) {
        this.context = context;
        this.linkingAccounts = linkingAccounts;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public LinkingAccountAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are applied.
        View view = inflater.inflate(R.layout.linking_account_row, viewGroup, false);
        return new LinkingAccountAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(LinkingAccountAdapter.ViewHolder viewHolder, final int i) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LinkingAccountAdapter ", "NAME= " + linkingAccounts.get(i).getFirstName());
        viewHolder.firstNameView.setText(linkingAccounts.get(i).getFirstName());
        viewHolder.secondNameView.setText(linkingAccounts.get(i).getSecondName());
        CommonUtil.setViewTypeface(context,viewHolder.firstNameView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.setViewTypeface(context,viewHolder.secondNameView, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        // Glide cancels any earlier request on this recycled ImageView, so a reused row does not
        // end up with another account's logo.
        Glide.with(context).load(linkingAccounts.get(i).getLogoUrl()).into(viewHolder.logoView);
    }

    @Override
    public int getItemCount() {
        return linkingAccounts.size();
    }

    /**
     * Inner, not static, so the click handler can reach the adapter's current listener through
     * getOuter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView firstNameView;
        TextView secondNameView;

        final LinkingAccountAdapter getOuter() {
            return LinkingAccountAdapter.this;
        }

        public ViewHolder(final View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.centre_logo);
            firstNameView = (TextView) itemView.findViewById(R.id.first_name);
            secondNameView = (TextView) itemView.findViewById(R.id.second_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the rows were created
                    // still gets taps; with none set, taps are ignored.
                    if (getOuter().itemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update
                        // is pending, and it is passed on unchanged.
                        getOuter().itemClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
