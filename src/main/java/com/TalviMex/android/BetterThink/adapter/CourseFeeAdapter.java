/*
 * Binds a JSONArray of fee objects to RecyclerView rows, one row per array element, showing each
 * module's name, description and price in custom fonts. The holder wires each row's pay button to
 * one adapter-wide listener, which receives the clicked row's adapter position. The listener field
 * is read at click time, so setOnItemClickListener may be called before or after the list is
 * shown.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFeeAdapter extends RecyclerView.Adapter<CourseFeeAdapter.CourseFeeViewHolder> {
    LayoutInflater inflater;
    JSONArray fees ;
    Context context;
    CourseFeeItemClickListener listener;
    /**
     * Keeps the array reference as given, so later changes to it appear only once the RecyclerView
     * is told to rebind.
     */
    public CourseFeeAdapter(Context context, JSONArray fees){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.fees = fees;
    }

    @Override
    public int getItemCount() {
        return fees.length();
    }

    public void setOnItemClickListener(CourseFeeItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CourseFeeViewHolder holder, int position) {
        try {
            // Each element needs the keys fee, description and subcoursename. A missing key makes
            // getString throw, and the catch below logs it. Any fields not yet set then keep the
            // text the view had before.
            JSONObject jsonObject = fees.getJSONObject(position);
            holder.price.setText("\u20B9 "+jsonObject.getString("fee"));
            holder.description.setText(jsonObject.getString("description"));
            holder.moduleName.setText(jsonObject.getString("subcoursename"));
            CommonUtil.setViewTypeface(context, holder.moduleName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
            CommonUtil.setViewTypeface(context, holder.price, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.NORMAL);
        }catch (Exception e){
            e.printStackTrace();
        }



    }


    @Override
    public CourseFeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.course_fee_detail_row, parent, false);
        return new CourseFeeViewHolder(view);
    }

    public class CourseFeeViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView moduleName;
        TextView price;
        Button payButton;

        public CourseFeeViewHolder(View itemView) {
            super(itemView);

            moduleName = (TextView) itemView.findViewById(R.id.module_name);
            description = (TextView) itemView.findViewById(R.id.module_description);
            price = (TextView) itemView.findViewById(R.id.price);
            payButton = (Button) itemView.findViewById(R.id.btn_pay);

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // being updated, and that value is passed on unchanged.
                    if(    listener!=null){
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }


    }
    public interface  CourseFeeItemClickListener{
        void onItemClick(View v, int position);
    }
}
