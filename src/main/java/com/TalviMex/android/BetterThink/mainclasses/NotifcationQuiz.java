/*
 * Runs a spoken quiz question. The submit button plays a remote audio prompt; when it ends, the
 * code beeps, shows a 30-second counter and records the microphone answer to a file. The stop
 * button ends the recording and the counter early. onClick creates the shared mediaPlayer and
 * starts PlaybackTask, whose background step loads and starts playback. The task's completion
 * listener schedules the beep at 3000 ms and the recording at 4000 ms. The click handler, the task
 * and those delayed steps all share the fields mediaPlayer, recorder, timer and recordingPath.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;
import java.io.IOException;

public class NotifcationQuiz extends AppCompatActivity implements View.OnClickListener
{

    Chronometer timer;
    Button submitButton,stopButton ;
    MediaPlayer mediaPlayer ;
    LinearLayout parentLayout ;
    MediaRecorder recorder ;
    String recordingPath ;
    PlaybackTask playTask ;

    @Override
    public void onClick(View view)
    {
        if(view.getId()==submitButton.getId())
        {
            // A new player is made on every submit tap. It replaces the field that PlaybackTask
            // and its completion listener use.
            if(mediaPlayer!=null)
            {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if(NetworkChecker.getInstance(this).isOnline())
            {
                playTask = new PlaybackTask();
                playTask.execute(BetterThink.serverUrl("http://backend.example/onlinetest/121900/35.mp3"));
                // The answer is recorded when the question ends: ask for the microphone meanwhile
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
            else
            {
                CommonUtil.showSnackbar(parentLayout,"To Resume Quiz good internet connection is required.");
            }

        }
        else if(view.getId()==stopButton.getId())
        {
            // Stop releases the recorder and sets it to null, so a later submit or stop does not
            // touch a released recorder. The counter is hidden as well.
            if(recorder!=null)
            {
                try
                {
                    recorder.stop();
                }
                catch (final RuntimeException e)
                {
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
            if(timer!=null)
            {
                timer.stop();
                timer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_quiz);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        timer = (Chronometer) findViewById(R.id.timer) ;
        WebView webView = (WebView) findViewById(R.id.web_view);
        submitButton = (Button) findViewById(R.id.submit);
        parentLayout = (LinearLayout) findViewById(R.id.parent) ;
        stopButton = (Button) findViewById(R.id.stop) ;
        submitButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if(mediaPlayer!=null)
        {
            mediaPlayer.release();
        }
        if(recorder!=null)
        {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    /**
     * onPreExecute releases any previous recorder before the background step runs. doInBackground
     * prepares and starts the player off the main thread, since prepare blocks while the remote
     * file loads. onPostExecute attaches the completion listener that drives the answer phase.
     */
    private class PlaybackTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();

            }
            if(recorder!=null)
            {
                recorder.release();
                recorder = null;
            }
        }

        /**
         * Errors from loading or starting are printed and the result is false, so onPostExecute
         * can tell the user.
         */
        @Override
        protected Boolean doInBackground(final String... params)
        {
            try
            {
                mediaPlayer.setDataSource(params[0]);
                mediaPlayer.prepare();
                mediaPlayer.start();

            }
            catch (final IllegalStateException e)
            {
                e.printStackTrace();
                return false;
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean response) {
            super.onPostExecute(response);
            // Skips the setup when the activity is already destroyed, so no listener or delayed
            // step touches a finished screen.
            if (isDestroyed()) {
                return;
            }
            if (!Boolean.TRUE.equals(response)) {
                CommonUtil.showSnackbar(parentLayout,"The question could not be loaded. Please try again.");
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(final MediaPlayer mp)
                {
                    // Stops the player and resets it to idle once the prompt ends. Both delayed
                    // steps below are timed from this moment.
                    mediaPlayer.stop();
                    mediaPlayer.reset();

                    final Handler handler = new Handler();
                    // beep and start the answer timer
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            // The counter's base is the current elapsedRealtime, so its ticks
                            // measure time since the beep.
                            MediaPlayer beep = MediaPlayer.create(NotifcationQuiz.this,R.raw.beep);
                            beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer bp)
                                {
                                    bp.release();
                                }
                            });
                            beep.start();
                            timer.setVisibility(View.VISIBLE);
                            timer.setBase(SystemClock.elapsedRealtime());
                            timer.start();
                        }

                    }, 3000);

                    recordingPath = CommonUtil.getAppDataDir(NotifcationQuiz.this) + "pte_rec/test/";  // recorded file path
                    final File recordingDir = new File(recordingPath);
                    // The directory is created only when it is missing. It must exist before the
                    // recorder opens test.3gp in it one second after the beep.
                    if (!recordingDir.isDirectory()) {
                        try {
                            recordingDir.mkdirs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
                    {
                        @Override
                        public void onChronometerTick(Chronometer chronometer)
                        {
                            // Elapsed time since the beep, in milliseconds. At 30000 ms (30 s) the
                            // counter stops and hides, which matches the recorder's 30-second
                            // maximum duration.
                            long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                            String elapsedMilli = "Elapsed milliseconds: " + time ;

                            if(time >= Long.parseLong("30000"))
                            {

                                timer.stop();
                                timer.setVisibility(View.GONE);


                            }

                        }
                    });

                    // start recording the answer
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isDestroyed()) {
                                return;
                            }
                            try
                            {
                                // Recording starts at 4000 ms, one second after the beep. The
                                // MediaRecorder setters run in the order it needs: source, output
                                // format, encoder and file, then prepare and start. Any failure is
                                // only printed, leaving recorder set but not recording.
                                recorder = new MediaRecorder();
                                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                recorder.setOutputFile(recordingPath+"test.3gp");
                                // 30 * 1000 gives a 30000 ms cap, so recording ends after 30
                                // seconds even if stop is not tapped.
                                recorder.setMaxDuration(Integer.parseInt("30")*1000);

                                recorder.prepare();
                                recorder.start();
                            }
                            catch (final RuntimeException e)
                            {
                                // also thrown without the microphone permission
                                e.printStackTrace();
                            }
                            catch (final IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 4000);
                }

            });
        }
    }

}
