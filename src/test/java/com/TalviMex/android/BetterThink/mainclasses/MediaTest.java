package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Book solutions, audio sections and their parts, and the video player. */
public class MediaTest extends StudentTest {

    @Before
    public void mediaOfThreeSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        signInStudent();
    }

    @Test
    public void videoPlaysItsLinkAndReturnsToItsCallerAtTheEnd() {
        Intent open = new Intent(app, VideoPlayerExo.class).putExtra("video_link", "https://media.example/files/lesson.mp4")
                .putExtra("isCloseAfterCompletion", true).putExtra("pos", 2);
        VideoPlayerExo player = Robolectric.buildActivity(VideoPlayerExo.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(2, shadowOf(player).getResultIntent().getIntExtra("pos", -1));
    }
}
