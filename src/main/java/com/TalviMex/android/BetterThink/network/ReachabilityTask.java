package com.TalviMex.android.BetterThink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.BetterThink.BetterThink;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This Class checks whether a host answers a plain HTTP request with status 200
 * and reports the result to {@link ReachabilityCallback}
 */
public class ReachabilityTask extends AsyncTask<String, Void, String> {
    ReachabilityCallback callback;
    boolean reachable = false;
    String host = "";

    public ReachabilityTask(Context context, String host, ReachabilityCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The connection opens at connect, and getResponseCode then waits for the status line.
            HttpURLConnection connection = (HttpURLConnection) new URL(BetterThink.serverUrl("http://"+host)).openConnection();
            connection.setRequestProperty("Connection", "close");
            // Connecting gives up after 30 seconds; no read timeout is set here.
            connection.setConnectTimeout(30000);
            connection.connect();
            // Any other status, e.g. 404 or 500, counts as unreachable.
            if (connection.getResponseCode() == 200) {
                reachable = true;
            }else{
                reachable = false;
            }
        } catch (MalformedURLException e) {
            reachable = false;
            e.printStackTrace();
        } catch (IOException e) {
            reachable = false;
            e.printStackTrace();
        }
        // The return value is unused; the outcome travels in the reachable field.
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Without a callback, the result is dropped.
        if(callback!=null){
            callback.onResult(reachable);
        }
    }

    /**
     * Called on the UI thread from onPostExecute.
     */
    public interface ReachabilityCallback{
        void onResult(boolean reachable);
    }
}
