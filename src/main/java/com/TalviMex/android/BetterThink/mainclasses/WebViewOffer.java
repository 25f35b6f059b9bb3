/*
 * Displays either an HTML string or a URL in a WebView, with the choice made in initViews, which
 * onCreate calls after setting the layout. When the extras contain "audio", the "link" extra is
 * treated as markup and passed to loadHtml; otherwise it is a URL that loadWebUrl opens through
 * serverUrl while a progress bar is shown. Both paths register the same ANDROID_FUNCTION bridge:
 * its STOPLOADING call hides the progress bar and its BACKBUTTONPRESS call closes the screen. A
 * null or empty link ends the activity with a toast before anything loads.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

public class WebViewOffer extends AppCompatActivity {
    WebView webView;
    String link;
    String headerTitle;

    private ProgressBar progressBar;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void loadHtml(final String link) {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebViewJsBridge(), "ANDROID_FUNCTION");
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setAllowFileAccess(true);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    return true;
                }
            });
            webView.setLongClickable(false);
            webView.setWebChromeClient(new WebChromeClient());
            // setOnLongClickListener replaces the listener set above, so only this one is active,
            // and it behaves the same way.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Called from onCreate on the main thread, so runOnUiThread runs the load immediately;
            // the null base URL gives the markup the default about:blank base.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadDataWithBaseURL(null, link, "text/html", "UTF-8", null);
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }


    @SuppressLint({"NewApi", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void loadWebUrl(final String link) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            CommonUtil.getAppDataDir(this);
            String fileName = "App-Web-ParentReport" + getIntent().getExtras().getString("ttaken_id") + ".pdf";
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebViewJsBridge(), "ANDROID_FUNCTION");
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Later navigations load the raw URL in this view without serverUrl, unlike
                    // the first load.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(BetterThink.serverUrl(link));

        }

        catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Reads the extras and dispatches to loadHtml or loadWebUrl; both the null check and the empty
     * check finish the activity and return so nothing is loaded.
     */
    private void initViews() {
        try {
            webView = findViewById(R.id.webview);
            link = getIntent().getStringExtra("link");
            headerTitle = getIntent().getStringExtra("header_txt");
            progressBar = findViewById(R.id.progress);

            getIntent().getIntExtra("is_header", 0);
            setTitle(headerTitle);
            if (link == null) {
                CommonUtil.showShortToast(this, "Something went wrong");
                finish();
                return;
            }

            if (link.equalsIgnoreCase("")) {
                CommonUtil.showShortToast(this, "Something went wrong");
                finish();
                return;
            }
            if ((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("audio")))
                loadHtml(link);
            else
                loadWebUrl(link);
        }catch (Exception e){
            e.getMessage();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_offer);
        initViews();

    }

    /**
     * The bridge methods are invoked from page JavaScript on a WebView background thread.
     */
    public class WebViewJsBridge {

        WebViewJsBridge() {
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "BACKBUTTONPRESS");
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "STOPLOADING");
            // Posted to the UI thread because views may only be changed on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if(webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up button reuses onBackPressed, and the superclass result is still returned
                // afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
