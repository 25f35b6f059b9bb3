/*
 * Shows one notification as a dialog whose form depends on an int type extra, both for the intent
 * that started the activity and for rows tapped in its list. onPostCreate passes the launch intent
 * to showNotificationDialog. onItemClick builds an intent with the same extras (type, title,
 * message, url) from the tapped NotificationItem2. Type 2 opens the url in a web dialog; types 1,
 * 3 and 4 show the shared alert_dialog layout with different buttons; any other type shows
 * nothing. The clear and delete buttons each ask for confirmation in that same layout, and Yes
 * starts Notifications again.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.TestHistoryAdapter2;
import com.TalviMex.android.BetterThink.model.NotificationItem2;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

public class Notifications extends AppCompatActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    TextView clearButton, deleteButton;
    TextView pageNameText;
    TextView emptyText;
    /**
     * Read once in onCreate; added to type 2 links that contain an id query parameter.
     */
    String userId;
    ListView listView;
    TestHistoryAdapter2 listAdapter;
    /**
     * Shared by types 3 and 4: showNotificationDialog creates it and shows it at the end, and
     * their button handlers dismiss whatever this field holds at click time.
     */
    AlertDialog dialog;
    View loadingView;
    /**
     * Read only by the type 3 Yes button, where both branches start the same screen.
     */
    int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        clearButton = (TextView) findViewById(R.id.clear);
        deleteButton = (TextView) findViewById(R.id.delete);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        TextView title = (TextView) findViewById(R.id.name);
        TextView activity_name = (TextView) findViewById(R.id.page_name);

        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        userId = PreferenceHelper.getString(Notifications.this, "user_id");
        pageNameText = (TextView) findViewById(R.id.page_name);
        emptyText = (TextView) findViewById(R.id.no_itm_txt);
        listView = (ListView) findViewById(R.id.common_list);
        pageNameText.setText("Notifications");

        // onItemClick and onItemLongClick cast this adapter's items to NotificationItem2.
        listAdapter = new TestHistoryAdapter2(Notifications.this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

    }

    /**
     * Public with a single View parameter, the form Android needs for onClick handlers declared in
     * layout XML; it starts HomePage without finishing this screen.
     */
    public void back(View v) {
        startActivity(new Intent(Notifications.this, HomePage.class));
    }

    /**
     * super.onBackPressed already finishes the activity; HomePage is then started with
     * FLAG_ACTIVITY_CLEAR_TOP, so back brings an existing HomePage forward. Type 1 dialogs also
     * call this.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();

        Intent intent = new Intent(Notifications.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Handles the clear and delete buttons; both build the same custom confirmation dialog and
     * differ only in the prompt text.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        AlertDialog.Builder dialogBuilder;
        View cAlertDialogView;
        TextView cTitle;
        View cHeaderSeparator;
        TextView cCross;
        TextView cPopupText;
        TextView cPositiveBtn;
        TextView cNegetiveBtn;
        switch (id){

            case R.id.clear: {

                dialogBuilder = new AlertDialog.Builder(Notifications.this);
                cAlertDialogView = LayoutInflater.from(Notifications.this).inflate(R.layout.alert_dialog, null);
                cTitle = (TextView) cAlertDialogView.findViewById(R.id.title);
                cHeaderSeparator = cAlertDialogView.findViewById(R.id.header_separator);
                cCross = (TextView) cAlertDialogView.findViewById(R.id.cross);
                cPopupText = (TextView) cAlertDialogView.findViewById(R.id.text);
                cPositiveBtn = (TextView) cAlertDialogView.findViewById(R.id.positive);
                cNegetiveBtn = (TextView) cAlertDialogView.findViewById(R.id.negative);
                // The cross view uses the icon font, so its text is drawn as a glyph.
                CommonUtil.setViewTypeface(this,cCross, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.ICON_FONT,0);
                cPositiveBtn.setText("Yes");
                cNegetiveBtn.setText("No");
                cTitle.setText("Delete Notification");
                cPopupText.setText("Do you want to delete all Notifications?");
                // With cancelling off, the dialog closes only through its own Yes, No or cross
                // views.
                dialogBuilder.setCancelable(false);

                dialogBuilder.setView(cAlertDialogView);
                final AlertDialog cAlertDialog = dialogBuilder.create();

                cPositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cAlertDialog.dismiss();
                        // Yes starts Notifications again and then sets this screen's empty text or
                        // list visibility from the adapter's current count.
                        Intent i = new Intent(Notifications.this, Notifications.class);
                        startActivity(i);

                        // A count of zero or less shows "No record found" and hides the list;
                        // otherwise the list stays visible.
                        if(listAdapter.getCount()<=0) {
                            emptyText.setText("No record found");
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        else {
                            emptyText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                cNegetiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cAlertDialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                    }
                });
                cCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cAlertDialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                    }
                });
                cAlertDialog.show();

            }
            break;
            // Same dialog as for clear, with a prompt for a single notification; its Yes also
            // starts Notifications again and updates the empty view.
            case R.id.delete: {

                dialogBuilder = new AlertDialog.Builder(Notifications.this);
                cAlertDialogView = LayoutInflater.from(Notifications.this).inflate(R.layout.alert_dialog, null);
                cTitle = (TextView) cAlertDialogView.findViewById(R.id.title);
                cHeaderSeparator = cAlertDialogView.findViewById(R.id.header_separator);
                cCross = (TextView) cAlertDialogView.findViewById(R.id.cross);
                cPopupText = (TextView) cAlertDialogView.findViewById(R.id.text);
                cPositiveBtn = (TextView) cAlertDialogView.findViewById(R.id.positive);
                cNegetiveBtn = (TextView) cAlertDialogView.findViewById(R.id.negative);
                CommonUtil.setViewTypeface(this,cCross, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.ICON_FONT,0);
                cPositiveBtn.setText("Yes");
                cNegetiveBtn.setText("No");
                cTitle.setText("Delete Notification");
                cPopupText.setText("Do you want to delete this Notification?");
                dialogBuilder.setCancelable(false);

                dialogBuilder.setView(cAlertDialogView);
                final AlertDialog cAlertDialog = dialogBuilder.create();

                cPositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        cAlertDialog.dismiss();
                        Intent i = new Intent(Notifications.this, Notifications.class);
                        startActivity(i);

                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);

                        if(listAdapter.getCount()<=0) {
                            emptyText.setText("No record found");
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        else {
                            emptyText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                cNegetiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cAlertDialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                    }
                });
                cCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cAlertDialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                    }
                });

                cAlertDialog.show();

            }
            break;
        }
    }

    /**
     * Runs after onCreate, so the views and userId are ready before the launch intent's dialog is
     * shown; an intent without a type extra counts as 0 and shows nothing.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showNotificationDialog(getIntent());
    }

    /**
     * Copies the tapped item's fields into an intent that has no target, so showNotificationDialog
     * can read them the same way it reads the launch intent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        NotificationItem2 item2 = (NotificationItem2) listAdapter.getItem(position);
        Intent i = new Intent();
        i.putExtra("type", item2.getType());
        i.putExtra("title", item2.getTitle());
        i.putExtra("message", item2.getMessage());
        i.putExtra("url", item2.getUrl());
        showNotificationDialog(i);
    }

    /**
     * Passes the long press to the item and returns true, which marks the long press as consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        NotificationItem2 item2 = (NotificationItem2) listAdapter.getItem(position);
        item2.onLongClick();
        loadingView.setVisibility(View.VISIBLE);
        return true;
    }


    /**
     * Picks the dialog by type: 2 and 1 show their own dialogs and return; 3 and 4 store theirs in
     * the dialog field and reach the show call at the end; any other type returns with nothing
     * shown. The annotation silences the lint warning about enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showNotificationDialog(Intent i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
        LayoutInflater inflater = LayoutInflater.from(Notifications.this);

        int type = i.getIntExtra("type", 0);

        switch (type) {
            case 2: {
                // Uses the transparent dialog style, and the window background is set transparent
                // below, so only the web layout shows.
                final Dialog  webDialog = new Dialog(Notifications.this,R.style.TransparentDialog);
                webDialog.setContentView(R.layout.web_dialog);

                WebView webView = (WebView) webDialog.findViewById(R.id.webPageLoad);
                ImageView webClose = (ImageView) webDialog.findViewById(R.id.webPageLoad_close);
                final ProgressBar bar = (ProgressBar) webDialog.findViewById(R.id.webLinkLoading);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {

                    public void onPageFinished(WebView view, String url) {

                        if (bar.isShown())
                            bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    }

                    // Every link clicked inside the page is reloaded through BetterThink.serverUrl
                    // in the same WebView; returning true stops the WebView from handling the
                    // navigation itself.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(BetterThink.serverUrl(url));
                        return true;
                    }

                });

                String link = i.getStringExtra("url");

                // Only a link containing the exact text "?id=" gets the user id added: "page?id=5"
                // with userId 42 becomes "page?id=5&user_id=42", while "page?a=1&id=5" is left
                // unchanged.
                if(link.contains("?id=")){
                    link+="&user_id="+userId;
                }

                webDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                webView.loadUrl(BetterThink.serverUrl(link));

                webClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        webDialog.dismiss();
                    }
                });
                webDialog.show();
            }

            return;
            case 4: {
                // Type 4 labels the buttons Update and Later; both only dismiss the dialog.
                View alertDialogView = inflater.inflate(R.layout.alert_dialog, null);
                TextView title = (TextView) alertDialogView.findViewById(R.id.title);
                TextView message = (TextView) alertDialogView.findViewById(R.id.text);
                Button positiveBtn = (Button) alertDialogView.findViewById(R.id.positive);
                Button negetiveBtn = (Button) alertDialogView.findViewById(R.id.negative);

                title.setText(i.getStringExtra("title"));
                message.setText(i.getStringExtra("message"));
                builder.setView(alertDialogView);
                dialog = builder.create();


                positiveBtn.setText("Update");
                negetiveBtn.setText("Later");


                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                negetiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
            break;

            // Type 3: Yes dismisses and opens Choose, while No and the cross share one listener
            // that only dismisses.
            case 3: {
                View alertDialogView = inflater.inflate(R.layout.alert_dialog, null);
                TextView cross = (TextView) alertDialogView.findViewById(R.id.cross);
                TextView title = (TextView) alertDialogView.findViewById(R.id.title);
                TextView message = (TextView) alertDialogView.findViewById(R.id.text);
                Button positiveBtn = (Button) alertDialogView.findViewById(R.id.positive);
                Button negetiveBtn = (Button) alertDialogView.findViewById(R.id.negative);

                title.setText(i.getStringExtra("title"));
                message.setText(i.getStringExtra("message"));

                CommonUtil.setViewTypeface(this,cross, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.ICON_FONT,0);
                builder.setView(alertDialogView);
                dialog = builder.create();

                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent i = (mode == 1)
                                ? new Intent(Notifications.this, Choose.class)
                                : new Intent(Notifications.this, Choose.class);
                        startActivity(i);
                    }
                });

                View.OnClickListener clicker = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                };
                cross.setOnClickListener(clicker);
                negetiveBtn.setOnClickListener(clicker);
            }
            break;

            // Type 1 hides the positive button and keeps a single OK button; OK or the cross
            // dismisses the dialog and then calls onBackPressed, which leaves for HomePage.
            case 1: {
                View alertDialogView = inflater.inflate(R.layout.alert_dialog, null);
                TextView cross = (TextView) alertDialogView.findViewById(R.id.cross);
                TextView title = (TextView) alertDialogView.findViewById(R.id.title);
                TextView message = (TextView) alertDialogView.findViewById(R.id.text);

                Button daBtn = (Button) alertDialogView.findViewById(R.id.negative);
                Button daP = (Button) alertDialogView.findViewById(R.id.positive);

                daP.setVisibility(View.GONE);

                title.setText(i.getStringExtra("title"));
                message.setText(i.getStringExtra("message"));

                daBtn.setText("OK");

                CommonUtil.setViewTypeface(this,cross, CommonUtil.ViewType.TEXTVIEW,CommonUtil.FontType.ICON_FONT,0);
                builder.setView(alertDialogView);
                // A local final rather than the dialog field, because this case shows it right
                // away and returns before the shared show call.
                final AlertDialog finalD = builder.create();

                View.OnClickListener clicker = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalD.dismiss();
                        onBackPressed();
                    }
                };
                cross.setOnClickListener(clicker);
                daBtn.setOnClickListener(clicker);
                finalD.show();
            }
            return;

            default:
                return;
        }
        // Reached only by types 3 and 4, whose case blocks end with break instead of return.
        dialog.show();
    }

}
