/*
 * Shows a notification link inside an in-app WebView with JavaScript turned on, using the title
 * passed in the intent. onCreate reads the url, title and fromAnotherActivity extras and loads the
 * page only if isValidUrl accepts the url; the progress bar is hidden once the page finishes
 * loading. The up arrow goes back or returns to HomePage, depending on how the screen was opened.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;

public class NotificationWebView extends AppCompatActivity {

    private ProgressBar progressBar;
    WebView webView;

    /**
     * Set when the intent has a fromAnotherActivity extra, whatever its value;
     * NotificationActivity sends it as true.
     */
    boolean cameFromAnotherActivity = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        webView = findViewById(R.id.webview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);


        String url = getIntent().getStringExtra("url");

        setTitle(getIntent().getStringExtra("title"));
        if(getIntent().hasExtra("fromAnotherActivity")){
            cameFromAnotherActivity = true;
        }

        // A missing or rejected url means nothing is loaded and the progress bar keeps spinning.
        if (isValidUrl(url)) {

            webView.getSettings().setJavaScriptEnabled(true);
            final Activity activity = this;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                // Shows the load error's description as a short toast.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();

                }
            });

            webView.loadUrl(BetterThink.serverUrl(url));


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:

                // When opened from another screen the up arrow goes back; otherwise it starts
                // HomePage with FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing
                // HomePage in the task.
                if(cameFromAnotherActivity){
                    onBackPressed();
                } else {
                    Intent intent = new Intent(NotificationWebView.this, HomePage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * After trimming, accepts only an http or https scheme (any letter case) with a non-empty
     * host; a string with no scheme, or with any other scheme, returns false.
     */
    private boolean isValidUrl(String url)
    {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && !host.isEmpty();
    }
}
