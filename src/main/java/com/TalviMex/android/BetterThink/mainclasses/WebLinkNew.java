/*
 * Shows a web page in a WebView, taken either straight from the "link" intent extra or, for
 * auto-login launches, from a link the server returns for that extra. onCreate reads the extras,
 * sets up the toolbar and the error layer and shows a loading dialog. It then either calls
 * loadPage directly or calls fetchLoginLink, whose response reaches onResult under request code
 * 177 and is passed on to loadPage. The static cachedLink keeps the fetched link, so later
 * auto-login opens skip the request, and the Try Again button repeats whichever path onCreate
 * took. Pages call back through the ANDROID_FUNCTION bridge to close the screen or dismiss
 * dialogs.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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

public class WebLinkNew extends AppCompatActivity implements ApiCallback, View.OnClickListener {
    WebView webView;
    String link = "";
    /**
     * Set in onCreate from CommonUtil.isActivityRoot; when true, leaving the screen with back
     * starts HomePage instead of returning to a previous screen.
     */
    boolean openHomeOnBack = true;
    private TextView somethingWrongText;
    TextView titleText, messageText, tryAgainButton;
    ImageView errorImage;
    View networkLayer;
    Toolbar toolbar;
    String headerTitle;
    private int headerFlag;
    private RelativeLayout parentLayout;
    /**
     * Read from the "get_auto_login" extra; 1 means the page comes from the server-provided link
     * (cachedLink or a fresh fetchLoginLink) rather than the raw intent link.
     */
    private int autoLoginFlag;
    /**
     * Parameters of the last login-link request, kept so the error report in onResult can include
     * them.
     */
    FormBody.Builder request;
    /**
     * Static, so it is shared by every instance for the life of the process; once a 177 response
     * sets it, later auto-login opens load it directly without a request.
     */
    public static String cachedLink;
    /**
     * These values must match the case labels 0, 1 and 2 in showState, which switches on the raw
     * numbers.
     */
    int STATE_NO_NETWORK = 0;
    int STATE_LOADING = 1;
    int STATE_ERROR = 2;

    /**
     * Applies the WebView settings and the bridge on every call, including Try Again retries, then
     * loads the link through serverUrl; when offline it only dismisses dialogs and shows the
     * no-network layer.
     */
    @SuppressLint("NewApi")
    private void loadPage(String link) {
        if (NetworkChecker.getInstance(this).isOnline()) {
            showState(STATE_LOADING);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.addJavascriptInterface(new WebLinkJsBridge(this), "ANDROID_FUNCTION");
            webView.getSettings().setDisplayZoomControls(false);
            // The cache is cleared and LOAD_NO_CACHE is set so each load fetches the page from the
            // network.
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient());
            // Both callbacks are empty, so in this class a normal page load leaves the loading
            // dialog up until the page calls STOPLOADING through the bridge.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation inside the page is rewritten through serverUrl and loaded
                    // in this same view; returning true stops the WebView's default handling of
                    // the original URL.
                    view.loadUrl(BetterThink.serverUrl(url));
                    return true;
                }
            });
            webView.loadUrl(BetterThink.serverUrl(link));
        } else {
            CommonUtil.dismissDialogs();
            showState(STATE_NO_NETWORK);
        }
    }


    /**
     * State 0 hides the page and fills the network layer with the offline message; state 1 shows
     * the page and hides the layer; state 2 hides both and shows the something-went-wrong text,
     * which onResult may then overwrite with the server's message.
     */
    private void showState(int state) {
        switch (state) {
            case 0:
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection");
                tryAgainButton.setText("Try Again");
                break;
            case 1:
                webView.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                break;
            case 2:
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                somethingWrongText.setVisibility(View.VISIBLE);
                somethingWrongText.setText("Something went wrong");
                break;
        }
    }


    /**
     * Blanks, clears and destroys the WebView, then nulls the field so the null checks in
     * onBackPressed skip it afterwards; any exception is logged and the rest of the teardown is
     * skipped.
     */
    private void destroyWebView() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "web", "web inside");
        try {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            // NOTE: This pauses JavaScript execution for ALL WebViews,
            // do not use if you have other WebViews still alive.
            // If you create another WebView after calling this,
            // make sure to call webView.resumeTimers().
            webView.pauseTimers();
            // Resuming right after pausing leaves JavaScript timers running for any other WebView
            // in the process.
            webView.resumeTimers();

            webView.destroy();
            webView = null;
        } catch (Exception ex) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "web", "exc e=" + ex.toString());
        }
    }

    /**
     * A response of "problem" only dismisses dialogs and returns, leaving the screen as it was.
     * Only request code 177 is handled: a failure response shows the server's message as a
     * snackbar and as the error text, while a success stores the link in both fields, sets the
     * toolbar from is_header and loads the page. A parsing exception sends an error report with
     * the saved request and shows the generic error.
     */
    @Override
    public void onResult(final String response, int requestCode, boolean success) {
        if (response.equalsIgnoreCase("problem")) {
            CommonUtil.dismissDialogs();
            return;
        }
        switch (requestCode) {
            case 177:
                try {
                    CommonUtil.dismissDialogs();
                    JSONObject object = new JSONObject(response);
                    if (!CommonUtil.isSuccessResponse(response)) {
                        CommonUtil.dismissDialogs();
                        CommonUtil.showSnackbar(parentLayout, object.getString("message"));
                        showState(STATE_ERROR);
                        somethingWrongText.setText(object.getString("message"));
                    } else {
                        link = object.getString("link");
                        cachedLink = link;
                        if (object.has("is_header")) {
                            // For example, is_header 1 hides the toolbar, while a missing key
                            // falls back to 0 and shows it.
                            headerFlag = object.getInt("is_header");
                        } else
                            headerFlag = 0;
                        if (headerFlag == 0) {
                            toolbar.setVisibility(View.VISIBLE);
                        } else {
                            toolbar.setVisibility(View.GONE);
                        }
                        loadPage(link);

                    }
                } catch (Exception e) {
                    CommonUtil.dismissDialogs();
                    e.printStackTrace();
                    CommonUtil.sendErrorReport(this, requestCode, request, response, e);
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    showState(STATE_ERROR);
                }

                break;
        }


    }

    /**
     * Exposed to page JavaScript as ANDROID_FUNCTION; its methods run on a WebView background
     * thread, not the main thread. The constructor argument is ignored, and the methods reach the
     * enclosing activity directly.
     */
    public class WebLinkJsBridge {

        WebLinkJsBridge(WebLinkNew activity) {
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "BACKBUTTONPRESS");
            // finish() closes the activity without going through onBackPressed, so neither
            // destroyWebView nor the HomePage launch runs.
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "STOPLOADING");
            CommonUtil.dismissDialogs();
        }
    }


    /**
     * Builds the request parameters from originalLink, stores them for error reports and posts
     * them with request code 177, so the reply is handled by onResult. STATE_LOADING keeps the
     * WebView visible behind the dialog while waiting.
     */
    public void fetchLoginLink(String originalLink) {
        if (NetworkChecker.getInstance(this).isOnline()) {
            request = CommonUtil.buildRequestParams(this, originalLink);
            ApiTask getLiveLinkTask = BetterThink.getInstance().createApiTask();
            getLiveLinkTask.configure(this, "https://services.app.example/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", request, 177, this);
            showState(STATE_LOADING);
            getLiveLinkTask.execute();
        } else {
            CommonUtil.dismissDialogs();
            showState(STATE_NO_NETWORK);
        }
    }

    /**
     * Steps back through the page history first. Only when there is no history does it tear down
     * the WebView and then either start HomePage with NEW_TASK and CLEAR_TOP and finish (root
     * activity) or fall back to the default back; both paths use the slide animation.
     */
    @Override
    public void onBackPressed() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onBackPressed", "web onBackPressed");
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            try {
                if (webView != null)
                    destroyWebView();
            } catch (Exception ex) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exc=", "=" + ex.toString());
            }
            if (openHomeOnBack) {
                Intent homeIntent = new Intent(WebLinkNew.this, HomePage.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            } else
                super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again:
                // Repeats onCreate's choice: with autoLoginFlag 1 and no cachedLink it refetches
                // from link, with a cached link it reloads cachedLink, and otherwise it reloads
                // the raw link.
                if (autoLoginFlag == 1 && TextUtils.isEmpty(cachedLink)) {
                    fetchLoginLink(link);
                } else {
                    loadPage(autoLoginFlag == 1 ? cachedLink : link);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_new_class);
        parentLayout = findViewById(R.id.parent);
        webView = findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        somethingWrongText = findViewById(R.id.something_wrong_txt);
        ProgressBar progressBar = findViewById(R.id.progress);
        headerTitle = getIntent().getStringExtra("header_txt");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "link=" + link);
        openHomeOnBack = CommonUtil.isActivityRoot(this);
        // Bundle.getInt returns 0 when the key is absent, so only an explicit 1 takes this branch.
        int came_from_notifications = getIntent().getExtras().getInt("came_from_notifications");
        if (came_from_notifications == 1) {
            MyFcmListenerService.doNothing();
        }

        toolbar = findViewById(R.id.web_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerTitle);

        autoLoginFlag = getIntent().getIntExtra("get_auto_login", 0);
        headerFlag = getIntent().getIntExtra("is_header", 0);
        if (autoLoginFlag == 1) {
            // Auto-login always hides the toolbar at first; the is_header value in the server
            // response decides again in onResult.
            headerFlag = autoLoginFlag;
        }
        if (headerFlag == 0) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        networkLayer = findViewById(R.id.network_layer);
        errorImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(this, tryAgainButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        // No task is passed, so this dialog is closed by the dismissDialogs calls in the loading
        // and result paths.
        CommonUtil.showLoading(this, null, "Loading...", false, false);
        // Auto-login pages use the cached link, fetching it first when none is cached
        if (autoLoginFlag == 1) {
            if (TextUtils.isEmpty(cachedLink)) {
                fetchLoginLink(link);

            } else {
                loadPage(cachedLink);
            }
        } else {
            loadPage(link);
        }


    }


    /**
     * Inflates the menu with the home action; the superclass method is called twice and the result
     * of the second call is returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Goes through onBackPressed so the up button gets the same history and HomePage
            // handling as the back key.
            case android.R.id.home:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "web", "android.R.id.home");
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "web", "R.id.action_home");
                // Hide the soft keyboard if a view has focus
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The activity does not call finish here; whether it is removed depends on
                // CLEAR_TOP finding an existing HomePage below it in the task.
                Intent homeIntent = new Intent(this, HomePage.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        // Both handled cases still fall through to the superclass and return its result.
        return super.onOptionsItemSelected(item);
    }
}
