/*
 * Shows a non-cancelable dialog of five course categories and saves the one the user taps to the
 * server. showDialog builds the rows and registers this object as their click handler. onClick
 * maps the tapped row to a numeric category id and passes it to saveCategory, which posts it with
 * the stored beta_id. The response callback closes the dialog, and on a success reply clears the
 * show_category flag and reports 1 to the listener, otherwise 0. The dialog field is shared
 * between showDialog and dismissDialog, and dismissDialog resets it to null.
 */
package com.TalviMex.android.BetterThink.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;

import okhttp3.FormBody;

import org.json.JSONObject;

public class CategoryDialog implements View.OnClickListener {
    /**
     * Must be an Activity once showDialog has run, because the dismiss listener casts it to
     * Activity.
     */
    private Context context;
    private AlertDialog dialog;
    /**
     * Called from the network callback with 1 or 0, so it must be non-null before any row is
     * tapped.
     */
    private OnCategorySelectedListener listener;

    public CategoryDialog(Context cont, OnCategorySelectedListener list) {
        context = cont;
        listener = list;
    }

    /**
     * Offline, this only shows a toast and leaves the dialog open, so the user can tap again.
     * Online, it posts cat_id and beta_id with request code 163. Because getString returns an
     * empty string for a missing key, beta_id is sent as an empty value when it was never stored.
     */
    private void saveCategory(final int cat_id) {
        if (NetworkChecker.getInstance(context).isOnline()) {
            final FormBody.Builder params = new FormBody.Builder();
            // Converts the id to form text, so 55 is sent as "55".
            params.add("cat_id", "" + cat_id);
            params.add("beta_id", PreferenceHelper.getString(context, "beta_id"));

            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(context, "https://cms.learning.example/apps/study_app/study_app_20.php/save_student_category", params,
                    163, new ApiCallback() {
                        @Override
                        public void onResult(String response, int requestCode, boolean success) {
                            // Both dialogs are closed before the response is parsed, so they close
                            // whether the reply is valid or not.
                            CommonUtil.dismissDialogs();
                            dismissDialog();
                            // An empty reply or an unparsable one only produces a toast, and the
                            // listener is not called in either case.
                            if (!response.isEmpty()) {
                                try {
                                    JSONObject data = new JSONObject(response);
                                    // A reply such as {"success":1} stores show_category as 0 and
                                    // reports 1. Any other integer value reports 0. A missing or
                                    // non-numeric success field throws and falls through to the
                                    // toast.
                                    if (data.getInt("success") == 1) {
                                        PreferenceHelper.putInt(context, "show_category", 0);
                                        listener.onSaveResult(1);
                                    } else
                                        listener.onSaveResult(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtil.showShortToast(context, "Something went wrong");
                                }
                            } else {
                                CommonUtil.showShortToast(context, "Something went wrong");
                            }

                        }
                    });
            // The loading indicator is given the task and shown before execute starts the request.
            CommonUtil.showLoading(context, task, "Please wait...", false, false);
            task.execute();
        } else CommonUtil.showShortToast(context, "Please check your internet connection");
    }

    /**
     * Exceptions from dismiss are swallowed. The finally block always nulls the field, so a second
     * call does nothing.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        } catch (Exception e) {

        }finally {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "finally",
                        "running category");
            dialog = null;
        }
    }

    /**
     * Each call inflates a new layout and replaces the dialog field, so only the newest dialog can
     * be closed by dismissDialog.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater linflater = LayoutInflater.from(context);
        final View view = linflater.inflate(
                R.layout.select_category_dialog,
                null);


        TextView selectCategoryLabel = (TextView) view.findViewById(R.id.select_course_label);
        CommonUtil.setViewTypeface(context, selectCategoryLabel,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);

        /*IELTS*/
        View ieltsView = view.findViewById(R.id.ielts_view);
        // Every row includes the same item layout, so each lookup is scoped to its row view rather
        // than to the root view, which has several matches.
        LinearLayout ieltsLayout = (LinearLayout) ieltsView.findViewById(R.id.category_layer);
        ImageView ieltsCatIc = (ImageView) ieltsView.findViewById(R.id.category_item_ic);
        TextView ieltsCatTxt = (TextView) ieltsView.findViewById(R.id.category_item_txt);
        // Row backgrounds alternate between category_c1 and category_c2 down the list.
        ieltsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.category_c1));
        ieltsCatIc.setImageResource(R.drawable.ielts_ic);
        ieltsCatTxt.setText("IELTS");
        CommonUtil.setViewTypeface(context, ieltsCatTxt,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        // The click is registered on the row view itself, so onClick receives the row id
        // (ielts_view and so on), not the inner layout id.
        ieltsView.setOnClickListener(this);

        /*CELPIP*/
        View celpipView = view.findViewById(R.id.celpip_view);
        LinearLayout celpipLayout = (LinearLayout) celpipView.findViewById(R.id.category_layer);
        ImageView celpipCatIc = (ImageView) celpipView.findViewById(R.id.category_item_ic);
        TextView celpipCatTxt = (TextView) celpipView.findViewById(R.id.category_item_txt);
        celpipLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.category_c2));
        celpipCatIc.setImageResource(R.drawable.celpip_ic);
        celpipCatTxt.setText("CELPIP");
        CommonUtil.setViewTypeface(context, celpipCatTxt,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        celpipView.setOnClickListener(this);

        /*PTE*/
        View pteView = view.findViewById(R.id.pte_view);
        LinearLayout pteLayout = (LinearLayout) pteView.findViewById(R.id.category_layer);
        ImageView pteCatIc = (ImageView) pteView.findViewById(R.id.category_item_ic);
        TextView pteCatTxt = (TextView) pteView.findViewById(R.id.category_item_txt);
        pteLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.category_c1));
        pteCatIc.setImageResource(R.drawable.pte_ic);
        pteCatTxt.setText("PTE");
        CommonUtil.setViewTypeface(context, pteCatTxt,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        pteView.setOnClickListener(this);

        /*TOEFL*/
        View toeflView = view.findViewById(R.id.toefl_view);
        LinearLayout toeflLayout = (LinearLayout) toeflView.findViewById(R.id.category_layer);
        ImageView toeflCatIc = (ImageView) toeflView.findViewById(R.id.category_item_ic);
        TextView toeflCatTxt = (TextView) toeflView.findViewById(R.id.category_item_txt);
        toeflLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.category_c2));
        toeflCatIc.setImageResource(R.drawable.toefl_ic);
        toeflCatTxt.setText("TOEFL");
        CommonUtil.setViewTypeface(context, toeflCatTxt,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        toeflView.setOnClickListener(this);

        /*SPOKEN ENGLISH*/
        View spokenEnglishView = view.findViewById(R.id.spoken_english_view);
        LinearLayout spokenEnglishLayout = (LinearLayout) spokenEnglishView.findViewById(R.id.category_layer);
        ImageView spokenEnglishCatIc = (ImageView) spokenEnglishView.findViewById(R.id.category_item_ic);
        TextView spokenEnglishCatTxt = (TextView) spokenEnglishView.findViewById(R.id.category_item_txt);
        spokenEnglishLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.category_c1));
        spokenEnglishCatIc.setImageResource(R.drawable.spoken_english_ic);
        spokenEnglishCatTxt.setText("SPOKEN ENGLISH");
        CommonUtil.setViewTypeface(context, spokenEnglishCatTxt,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        spokenEnglishView.setOnClickListener(this);

        // With cancel turned off, back presses and outside taps leave the dialog open. It closes
        // only through dismissDialog, which runs once a server reply arrives.
        builder.setCancelable(false);
        builder.setView(view);
        dialog = builder.create();

        // The dismiss listener is attached after show, and it fires when dismissDialog closes the
        // dialog.
        if (!dialog.isShowing())
            dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                CommonUtil.hideKeyboard((Activity) context);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Zero serves as the not-found marker. Each of the five rows maps to its own nonzero id.
        int catId = 0;
        switch (view.getId()) {
            case R.id.ielts_view:
                catId = 55;
                break;
            case R.id.celpip_view:
                catId = 93;
                break;
            case R.id.pte_view:
                catId = 59;
                break;
            case R.id.toefl_view:
                catId = 56;
                break;
            case R.id.spoken_english_view:
                catId = 58;
                break;
        }

        // A click from any view other than the five rows stops here without a network call.
        if (catId == 0) return;

        saveCategory(catId);
    }

    public interface OnCategorySelectedListener {
        /**
         * Receives 1 or 0 from saveCategory, not the chosen id.
         */
        void onSaveResult(int category_id);
    }
}
