/*
 * Feeds a grid of question numbers from a list of Question objects, inflating one row layout per
 * cell and reusing it through a view holder kept in the view's tag. For each cell, getView strips
 * the label down to its number, then picks text color and background from the question's status
 * and flags; later checks override earlier ones. The list is stored as given, not copied.
 */
package com.TalviMex.android.BetterThink.testplatform_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;

public class QuestionGridAdapter extends BaseAdapter
{
    private ArrayList<Question> questions;
    Context context;
    private LayoutInflater inflater;

  public QuestionGridAdapter(Context context, ArrayList<Question> questions)
    {
      this.questions = questions;
      inflater = LayoutInflater.from(context);
      this.context = context;
    }
    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {

          return questions.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        QuestionHolder holder;



      // A recycled cell already carries its QuestionHolder in its tag, so the findViewById lookups
      // run only once per inflated view.
      if (convertView == null) {


          convertView = inflater.inflate(
                  R.layout.rowdialog_design, null);

          holder = new QuestionHolder(convertView);
          convertView.setTag(holder);
      } else {
          holder = (QuestionHolder) convertView.getTag();
      }

        // replaceAll treats "Question " as a regex, but it has no special characters; for example
        // "Question 12" becomes "12".
        String qNo = questions.get(position).getLabel().replaceAll("Question ", "");

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"adapter ","number "+qNo);
        // For the first item the stripped label must parse as an integer, or Integer.parseInt
        // throws NumberFormatException.
        if(position==0)
        {
            Integer firstNumber=Integer.parseInt(qNo);
        }
        CommonUtil.setViewTypeface(context, holder.numberText,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        holder.numberText.setText(qNo);
        // Reset on every bind because a recycled cell may still show the image from an answered
        // question.
        holder.showImage.setVisibility(View.GONE);

        // Base style: any status without "unattempted", including an empty one, gets the green
        // circle and white text; otherwise the blank circle and black text.
        if(!questions.get(position).getStatus().contains("unattempted"))
        {
            holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_green);
        }
        else
        {

                    holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_blank);

        }

        // The red, mark and answered checks run in this order and each replaces the previous
        // background. So with red = 1 and mark = 1 the mark circle wins, and answered = 1 always
        // ends with the mark circle plus the visible image.
        if (questions.get(position).getRed()==1) {

                    holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_red);
                }

        if (questions.get(position).getMark()==1)
        {
            holder.numberText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_mark);

        }

        if (questions.get(position).getAnswered() == 1)
        {
            holder.numberText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_mark);
            holder.showImage.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    static class QuestionHolder
    {
        RelativeLayout attemptLayout;
        TextView numberText;
        ImageView showImage;

        public QuestionHolder(View row)
        {
            attemptLayout = (RelativeLayout) row
                    .findViewById(R.id.relative_attempt);
            numberText = (TextView) row
                    .findViewById(R.id.diagtext2);
            showImage=(ImageView)row.findViewById(R.id.showimage);

        }
    }


}
