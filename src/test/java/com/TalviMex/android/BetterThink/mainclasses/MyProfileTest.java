package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyProfileTest extends StudentTest {

    private MyProfile openProfile() throws InterruptedException {
        signInStudent();
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        RecyclerView leaves = profile.findViewById(R.id.leave_record_view).findViewById(R.id.recycler);
        await(() -> leaves.getAdapter() != null);
        return profile;
    }

    @Test
    public void profileShowsPhotoNameAndSections() throws Exception {
        MyProfile profile = openProfile();
        ImageView photo = profile.findViewById(R.id.user_img);
        await(() -> shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromResId() == -1);

        assertEquals("/files/profile_5001.png", server.calls("files").get(0).path);
        assertTrue(shows(profile, "Ravi Kumar"));
        profile.findViewById(R.id.course_view).performClick();
        assertTrue(shows(profile, "IELTS Academic"));
        profile.findViewById(R.id.fee_view).performClick();
        assertTrue(shows(profile, "Amount: 8000"));
        assertTrue(shows(profile, "Pending"));
        profile.findViewById(R.id.attendance_view).performClick();
        assertTrue(shows(profile, "75%"));
        profile.findViewById(R.id.leave_record_view).performClick();
        assertTrue(shows(profile, "23 Dec to 24 Dec - 2024"));
    }
}
