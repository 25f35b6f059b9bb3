/*
 * Shows a dialog that lets the user request a new username and reports the server's verdict
 * through ResultCallback. show builds a fresh non-cancelable dialog each time, and its flag picks
 * a close button (nonzero) or a skip link (0). Submit validates the trimmed name, then posts it
 * with the stored beta_id through an ApiTask behind a loading indicator. On success the dialog
 * closes, user_name is saved and the callback gets 1; on any other success value it gets 0. The
 * dialog field is shared by show, dismissDialog and the response handler, and context must be an
 * Activity because every click handler casts it to one.
 */
package com.TalviMex.android.BetterThink.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameDialog {
    /**
     * Replaced by each show call and cleared by dismissDialog.
     */
    private Dialog dialog;
    private ResultCallback callback;
    private Context context;

    public UsernameDialog(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Errors during dismiss are swallowed and the field is always nulled, so another show call is
     * needed to display the dialog again.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
        } finally {
            dialog = null;
        }
    }


    public void show(int flag) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.change_username_dialog, null);
        final RelativeLayout layer1 = (RelativeLayout) dialogView.findViewById(R.id.layer1);
        final RelativeLayout layer2 = (RelativeLayout) dialogView.findViewById(R.id.layer2);
        CustomTextView close = (CustomTextView) dialogView.findViewById(R.id.close);

        close.setFont(CommonUtil.FontType.ICON_FONT, 0);

        final EditText username = (EditText) dialogView.findViewById(R.id.username);

        final Button submit = (Button) dialogView.findViewById(R.id.submit);

        TextView textView = (TextView) dialogView.findViewById(R.id.txt_label);

        TextView textView2 = (TextView) dialogView.findViewById(R.id.txt_label2);
        // The string resource is rendered as HTML, so its markup shows as formatting.
        textView2.setText(Html.fromHtml(context.getString(R.string.skip_username_alert_message)));

        TextView skipUsername = (TextView) dialogView.findViewById(R.id.skip);
        skipUsername.setPaintFlags(skipUsername.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView textViewOk = (TextView) dialogView.findViewById(R.id.ok);

        CommonUtil.setViewTypeface(context, username,
                CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, submit,
                CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, textView,
                CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        // Flag 0 offers only the skip link; any other value offers only the close button.
        if (flag == 0) {
            close.setVisibility(View.GONE);
            skipUsername.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.VISIBLE);
            skipUsername.setVisibility(View.GONE);
        }

        // Back press and outside taps cannot close it, so it closes only through the close button,
        // the OK button or a successful submit.
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideKeyboard((Activity) context);
                String username1 = username.getText().toString().trim();
                String message = "";

                // Length checks use the trimmed text. Empty gives "Enter username", 1 to 3
                // characters give the minimum message and more than 20 give the maximum message.
                // So "abc" is rejected, while 4 to 20 characters go on to the network check.
                if (username1.length() == 0) {
                    message = "Enter username";
                } else if (username1.length() < 4) {
                    message = "Enter atleast 4 characters";
                } else if (username1.length() > 20) {
                    message = "Enter atmost 20 characters";

                } else if (NetworkChecker.getInstance(context).isOnline()) {
                    FormBody.Builder requestParams = new FormBody.Builder();
                    requestParams.add("username", username1);
                    requestParams.add("beta_id", PreferenceHelper.getString(context, "beta_id"));

                    // Starts the request and returns early, so the toast at the end of this
                    // handler shows only validation or offline messages.
                    ApiTask apiTask = BetterThink.getInstance().createApiTask();

                    apiTask.configure(context, "https://api.example/app/common_services/module_student_records.php/username_change_request", requestParams, 158,
                            new ApiCallback() {
                                @Override
                                public void onResult(String result, int requestCode, boolean success) {
                                    // The loading UI is dismissed first, whatever the result.
                                    CommonUtil.dismissDialogs();

                                    // An empty response, unparseable JSON or a missing success or
                                    // message key only shows a generic toast and never calls the
                                    // callback.
                                    if (!result.isEmpty()) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);

                                            // success equal to 1 closes the dialog, saves the name
                                            // read again from the field and reports 1. Any other
                                            // value keeps the dialog open, reports 0 and shows the
                                            // server's message.
                                            if (jsonObject.getInt("success") == 1) {
                                                dialog.dismiss();
                                                PreferenceHelper.putString(context, "user_name", username.getText().toString().trim());
                                                callback.onResult(1);
                                                CommonUtil.showShortToast(context, jsonObject.getString("message"));
                                            } else {
                                                callback.onResult(0);
                                                CommonUtil.showShortToast(context, jsonObject.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            CommonUtil.showShortToast(context, "Something went wrong");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            CommonUtil.showShortToast(context, "Something went wrong");
                                        }
                                    } else {
                                        CommonUtil.showShortToast(context, "Something went wrong");
                                    }
                                }
                            });
                    CommonUtil.showLoading(context, apiTask, "Please wait...", false, false);
                    apiTask.execute();
                    return;
                } else {
                    message = "Please check your internet connection";
                }

                CommonUtil.showShortToast(context, message);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideKeyboard((Activity) context);
                dismissDialog();
            }
        });


        skipUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideKeyboard((Activity) context);
                layer1.setVisibility(View.GONE);
                layer2.setVisibility(View.VISIBLE);

                // Records the skip in preferences while switching to the second layer, whose OK
                // button closes the dialog.
                PreferenceHelper.putBoolean(context, "username_change_skip", true);

            }
        });

        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideKeyboard((Activity) context);
                dismissDialog();
            }
        });
        if (!dialog.isShowing())
            dialog.show();

        // Attached after show; it hides the keyboard on every path that closes the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtil.hideKeyboard((Activity) context);
            }
        });
    }


    public interface ResultCallback {
        void onResult(int flag);
    }


}
