/*
 * Shows a course description page in a WebView, chosen by the tabName extra, with a progress bar
 * that tracks loading. onCreate builds the title from tabName and attaches ProgressChromeClient.
 * When online it loads the details page for that type; offline it shows noNetworkText instead.
 * ProgressChromeClient pushes each progress value into progressBar through setProgressValue and
 * hides the bar at 100.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.NetworkChecker;

public class CourseDetails extends AppCompatActivity {


    WebView webView;
    String tabName;
    Button uploadButton;
    TextView noNetworkText;

    /**
     * No menu items are added; returning true only lets the options menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private ProgressBar progressBar;

    // Every URL is currently allowed.
    private boolean isAllowedUrl(String url){
        return true;
    }

    /**
     * An inner class so it can reach progressBar and setProgressValue of the enclosing activity.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgressValue(newProgress);
            super.onProgressChanged(view, newProgress);
            // Reads back the value just set, which equals newProgress since the max is 100.
            if(progressBar.getProgress()==100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setProgressValue(int progress) {
        this.progressBar.setProgress(progress);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView=(WebView)findViewById(R.id.webview);
        tabName=getIntent().getStringExtra("tabName");
        uploadButton=(Button)findViewById(R.id.upload_btn);
        uploadButton.setVisibility(View.GONE);
        noNetworkText = (TextView)findViewById(R.id.no_network);
        noNetworkText.setText("Please check your internet connection");
        // tabName must be non-empty, because a null or empty extra throws here. Every comparison
        // below ignores case, so the capitalised form matters only for the mapping. Example:
        // "spoken_english" becomes "Spoken_english", matches and yields the title "Spoken
        // English"; an unknown type gives an empty title.
        String header = tabName.substring(0,1).toUpperCase()+tabName.substring(1);

        if(header.equalsIgnoreCase("ielts"))
            header = "IELTS";
        else if(header.equalsIgnoreCase("toefl"))
            header = "TOEFL";
        else if(header.equalsIgnoreCase("spoken_english"))
            header = "Spoken English";
        else if(header.equalsIgnoreCase("pte"))
            header = "PTE";
        else
            header = "";

        setTitle(header);

        webView.setWebChromeClient(new CourseDetails.ProgressChromeClient());
        // progressBar is assigned after the client is attached but before loadUrl, so progress
        // callbacks find it set.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);

        // tabName is appended unchanged as the type query parameter.
        String url = "https://learning-portal.example/app/portal_app/details.php?type="+tabName;
        if(NetworkChecker.getInstance(this).isOnline()){
            if(isAllowedUrl(url)) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(BetterThink.serverUrl(url));
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);

            }
            // Once online, the WebView is shown whether or not the URL check passes.
            webView.setVisibility(View.VISIBLE);
            noNetworkText.setVisibility(View.GONE);
        }
        else{
            noNetworkText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret = false;
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
        }
        return ret ? ret : super.onOptionsItemSelected(menuItem);
    }
}
