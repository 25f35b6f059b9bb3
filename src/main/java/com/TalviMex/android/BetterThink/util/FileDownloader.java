/*
 * Opens a remote PDF, downloading it first when needed. The file is written to local storage on a
 * background AsyncTask while a horizontal progress dialog is shown. The first constructor reuses
 * an existing local file and opens it directly. The second constructor always downloads, naming
 * the local file after the URL's last path segment. When the download finishes, the task dismisses
 * the dialog, broadcasts a "Report_downloaded" intent, notifies the listener and opens the file on
 * success.
 */
package com.TalviMex.android.BetterThink.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.TalviMex.android.BetterThink.BetterThink;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.internal.Util;

public class FileDownloader {
    OnDownloadListener listener;

    /**
     * A null context makes both constructors return without doing anything. When the file already
     * exists, no task runs, so the listener is never called.
     */
    public FileDownloader(Context context, String localFile, String url) {
        if (context == null) return;
        File f = new File(localFile);
        if (f.exists()) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "file ", "if");
            CommonUtil.openPdf(context, f);
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "file ", "else " + localFile);
            new DownloadTask(context, localFile).execute(url);
        }
    }

    /**
     * The download starts inside the constructor. A listener set by setListener right afterwards
     * on the same thread is still seen, because onPostExecute runs later on the main thread.
     */
    public FileDownloader(Context context, String url) {
        if (context == null) return;
        String[] split_file = new String[0];
        String ans_file = "";
        // split drops trailing empty strings, so "a/b/report.pdf" gives "report.pdf" and "a/b/"
        // gives "b".
        split_file = url.split("/");
        ans_file = split_file[split_file.length - 1];
        String _localFile = CommonUtil.getAppDataDir(context) + ans_file;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "file ", "else ans_file=" + ans_file + " path=" + _localFile);
        new DownloadTask(context, _localFile).execute(url);
    }

    class DownloadTask extends AsyncTask<String, String, String> {
        boolean indeterminate = false;
        Context context;
        String localFile;
        private ProgressDialog progressDialog;

        DownloadTask(Context context, String localFile) {
            this.context = context;
            this.localFile = localFile;
        }

        @Override
        protected String doInBackground(String... url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // The URL is passed through BetterThink.serverUrl first. One connection is made to
                // read the length, and a separate stream from openStream supplies the data.
                URL downloadUrl = new URL(BetterThink.serverUrl(url[0]));
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(downloadUrl.openStream(),
                        8192);
                output = new FileOutputStream(localFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The length is -1 when unknown, and then no progress is published. Otherwise
                    // 512 of 2048 bytes gives 512*100/2048 = 25. The long arithmetic keeps
                    // total*100 from overflowing on large files.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error: ", e.getMessage());
                Util.closeQuietly(output);
                // The partial file is deleted so the first constructor will not later mistake it
                // for a complete download.
                new File(localFile).delete();
                // A non-null return marks failure. onPostExecute treats null as success.
                return "" + e;
            } finally {
                // Runs after the normal closes too. closeQuietly tolerates null streams and
                // streams that are already closed.
                Util.closeQuietly(output);
                Util.closeQuietly(input);
            }

            return null;
        }


        @Override
        protected void onPostExecute(String error) {
            // The broadcast below is sent on both success and failure.
            progressDialog.dismiss();
            Intent i = new Intent("Report_downloaded");
            context.sendBroadcast(i);
            try {
                File f = new File(localFile);
                if (listener != null) {
                    listener.onDownloadComplete(error == null);
                }
                if (error == null) {
                    CommonUtil.openPdf(context, f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            // The value is the percent string from doInBackground, in the range 0 to 100, which
            // matches setMax(100).
            if (!indeterminate)
                progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the main thread before doInBackground starts, so the
            // later callbacks can assume it exists.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading file. Please wait...");
            if (indeterminate) {
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
            }
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Neither back nor an outside tap closes the dialog, so it stays up until
            // onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void setListener(OnDownloadListener l) {
        listener = l;
    }



    public interface OnDownloadListener {
        void onDownloadComplete(boolean succeeded);
    }
}
