/*
 * Shows a web page in a WebView under a toolbar, with a no-network layer and a "something went
 * wrong" text as alternative views. The page link comes from the intent; when get_auto_login is 1,
 * the link is first posted to a login endpoint (request code 177), and the page actually loaded is
 * the "link" field of the JSON reply. showState switches between the views using the five state
 * fields. loadPage configures the WebView, exposes JsBridge to page script as ANDROID_FUNCTION and
 * sends every navigation through BetterThink.serverUrl. A connectivity receiver, registered from
 * onResume to onPause, switches to the no-network view when the device goes offline, unless the
 * page has called STOPLOADING.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fcm.MyFcmListenerService;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import okhttp3.FormBody;

import org.json.JSONObject;

public class WebLink extends AppCompatActivity implements ApiCallback, View.OnClickListener {
    WebView webView;
    TextView tryAgainButton, somethingWrongText, errorTitle, errorMessage;
    String pageTitle;
    ImageView errorImage;
    /**
     * These values match the case labels in showState: 0 no network, 1 web content, 2 error text,
     * 3 show toolbar, 4 hide toolbar. States 3 and 4 touch only the toolbar and leave the content
     * views as they are.
     */
    int noNetworkState = 0, loadingState = 1, errorState = 2, headerState = 3, contentState = 4;
    Toolbar header;
    /**
     * autoLoginLink keeps the original intent link, so Try Again repeats the login rather than
     * loading the link the login returned, which is held in pageLink.
     */
    String pageLink = "", autoLoginLink = "";
    private FormBody.Builder loginRequest;
    /**
     * Both come from intent extras; headerFlag 0 shows the toolbar and any other value hides it,
     * and a login reply's is_header replaces it.
     */
    private int autoLoginFlag, headerFlag;
    /**
     * Set in onCreate from isActivityRoot; when true, back opens HomePage instead of simply
     * closing this screen.
     */
    boolean returnToHome = true;
    private RelativeLayout parentLayout;
    /**
     * Set only by STOPLOADING and never cleared, so after the page calls it every later
     * connectivity broadcast is ignored for the rest of this activity.
     */
    private boolean isPageStopped = false;
    View networkLayer;

    /**
     * Reacts only to losing the network: coming back online changes nothing, and the user must tap
     * Try Again. Any exception while handling switches to the error text.
     */
    BroadcastReceiver internetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "broadcast received",
                        "Weblink received....action=" + intent.getAction());
                try {
                    if (!isPageStopped) {
                        if (intent.getAction().equalsIgnoreCase(
                                "android.net.conn.CONNECTIVITY_CHANGE")) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "broadcast received",
                                    "inside internet broadcast");
                            if (!NetworkChecker.getInstance(WebLink.this).isOnline()) {
                                CommonUtil.dismissDialogs();
                                showState(noNetworkState);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.dismissDialogs();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "broadcast received",
                            "Exception e" + e);
                    showState(errorState);
                }
            }
        }
    };

    @SuppressLint("NewApi")
    private void loadPage(String link) {
        int state = noNetworkState;
        if (NetworkChecker.getInstance(this).isOnline()) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.addJavascriptInterface(new JsBridge(this), "ANDROID_FUNCTION");
            webView.getSettings().setDisplayZoomControls(false);
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onLoadResource(WebView view, String url) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onLoadResource " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onPageFinished " + url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Failures of sub-resources such as images or scripts are ignored; only a
                    // main-frame failure replaces the page with the error text.
                    if (request.isForMainFrame()) {
                        CommonUtil.dismissDialogs();
                        showState(errorState);
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink",
                            "onReceivedHttpError " + errorResponse.getStatusCode());
                    // A non-200 response only closes the loading dialog; the WebView keeps showing
                    // whatever body the server returned.
                    if (errorResponse.getStatusCode() != 200)
                        CommonUtil.dismissDialogs();
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onReceivedSslError " + error.getPrimaryError());
                    // Leaves SSL errors to the default WebViewClient handling, which cancels the
                    // load.
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return super.onRenderProcessGone(view, detail);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true marks the navigation as handled here, so every link or
                    // redirect passes through serverUrl just as the first load does.
                    view.loadUrl(BetterThink.serverUrl(url)); // make sure page in link redirect and load in same webview
                    return true;
                }
            });
            webView.loadUrl(BetterThink.serverUrl(link));
            state = loadingState;
        }
        showState(state);
    }

    /**
     * Values outside 0 to 4 leave every view unchanged.
     */
    private void showState(int showState) {
        switch (showState) {
            case 0: // show network error
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.nonetwork_img);
                errorTitle.setText("Oops!");
                errorMessage.setText("Please check your internet connection");
                tryAgainButton.setText("Try Again");
                break;
            case 1: // show web content
                webView.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                somethingWrongText.setVisibility(View.GONE);
                break;
            case 2:// show error
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                somethingWrongText.setVisibility(View.VISIBLE);
                somethingWrongText.setText("Something went wrong");
                break;
            case 3:// show header
                header.setVisibility(View.VISIBLE);
                break;
            case 4:// hide header
                header.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Loads about:blank to stop the page before pausing and destroying the view. pauseTimers
     * affects every WebView in the process, so resumeTimers restores them before destroy. Setting
     * the field to null lets onBackPressed and Try Again skip the released view.
     */
    private void releaseWebView() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "web", "web inside");
        try {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.pauseTimers();
            webView.resumeTimers();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "web", "exc e=" + e.toString());
        }
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        if (result.equalsIgnoreCase("problem")) {
            CommonUtil.dismissDialogs();
        } else {
            switch (requestCode) {
                case 177:
                    try {
                        JSONObject mObject = new JSONObject(result);
                        if (CommonUtil.isSuccessResponse(result)) {
                            pageLink = mObject.getString("link");

                            // A missing is_header key counts as 0, which shows the toolbar.
                            headerFlag = mObject.has("is_header") ? mObject.getInt("is_header") : 0;
                            if (headerFlag == 0)
                                header.setVisibility(View.VISIBLE);
                            else
                                header.setVisibility(View.GONE);

                            loadPage(pageLink);
                        } else {
                            CommonUtil.dismissDialogs();
                            // The server's message is shown both as a snackbar and in the error
                            // text; showState runs first so the message replaces "Something went
                            // wrong".
                            CommonUtil.showSnackbar(parentLayout, mObject.getString("message"));
                            showState(errorState);
                            somethingWrongText.setText(mObject.getString("message"));
                        }
                    } catch (Exception e) {
                        CommonUtil.dismissDialogs();
                        e.printStackTrace();
                        CommonUtil.sendErrorReport(this, requestCode, loginRequest, result, e);
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                        showState(errorState);
                    }
                    break;
            }
        }
    }

    /**
     * Methods that page script can call as ANDROID_FUNCTION. BACKBUTTONPRESS closes the activity
     * directly, without onBackPressed's WebView release or HomePage redirect; STOPLOADING closes
     * the dialog and stops the connectivity receiver from switching views.
     */
    public class JsBridge {
        JsBridge(WebLink webLink) {
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "BACKBUTTONPRESS");
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "STOPLOADING");
            isPageStopped = true;
            CommonUtil.dismissDialogs();
        }
    }

    /**
     * Builds the login parameters from the link and posts them; the reply arrives in onResult with
     * code 177. Offline, it only shows the no-network layer.
     */
    public void startAutoLogin(String link) {
        if (NetworkChecker.getInstance(this).isOnline()) {
            loginRequest = CommonUtil.buildRequestParams(this, link);
            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://services.example/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ",
                    loginRequest, 177, this);
            showState(loadingState);
            task.execute();
        } else {
            showState(noNetworkState);
        }
    }

    /**
     * Releases the WebView first, ignoring any failure, then either returns to HomePage with
     * CLEAR_TOP and NEW_TASK when this screen is the task root, or closes normally.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView != null) {
                releaseWebView();
            }
        } catch (Exception e) {}

        if (returnToHome) {
            Intent intent = new Intent(this, HomePage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again) {
            if (webView != null)
                webView.loadUrl("");

            if (NetworkChecker.getInstance(WebLink.this).isOnline()) {
                CommonUtil.showLoading(WebLink.this, null, "Loading...", false, false);
                if (autoLoginFlag == 1 && !TextUtils.isEmpty(autoLoginLink)) {
                    pageLink = autoLoginLink;
                    startAutoLogin(pageLink);
                } else {
                    loadPage(pageLink);
                }
            } else {
                CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_new_class);

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        webView = (WebView) findViewById(R.id.webview);
        pageLink = getIntent().getStringExtra("link");
        somethingWrongText = (TextView) findViewById(R.id.something_wrong_txt);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "link=" + pageLink);

        pageTitle = getIntent().getStringExtra("header_txt");

        returnToHome = CommonUtil.isActivityRoot(this);

        if (getIntent().getIntExtra("came_from_notifications", 0) == 1) {
            MyFcmListenerService.doNothing();
        }

        header = (Toolbar) findViewById(R.id.web_header);
        setSupportActionBar(header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        // Tints the up arrow white so it stands out against the toolbar.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(pageTitle);
        autoLoginFlag = getIntent().getIntExtra("get_auto_login", 0);

        headerFlag = getIntent().getIntExtra("is_header", 0);

        if (headerFlag == 0)
            showState(headerState);
        else
            showState(contentState);

        networkLayer = findViewById(R.id.network_layer);
        errorImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(this, tryAgainButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        errorTitle = (TextView) networkLayer.findViewById(R.id.title);
        errorMessage = (TextView) networkLayer.findViewById(R.id.message);

        showState(errorState);
        somethingWrongText.setText("");

        tryAgainButton.setOnClickListener(this);
        CommonUtil.showLoading(this, null, "Loading...", false, false);
        if (autoLoginFlag == 1) {
            autoLoginLink = pageLink;
            startAutoLogin(autoLoginLink);
        } else {
            loadPage(pageLink);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home: {
                Intent intent = new Intent(this, HomePage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Pause ", "called");
        super.onPause();
        try {
            unregisterReceiver(internetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(internetReceiver, filter);
    }
}
