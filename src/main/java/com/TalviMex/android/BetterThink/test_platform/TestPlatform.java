/*
 * Hosts the test-taking screen. It adds a TestTakingFragment that carries this activity's intent
 * extras, under the tag TestView, and reuses the existing fragment after recreation. It also runs
 * a left drawer that touches on the content toggle, and that stays locked while open until it
 * closes. Back presses go to the fragment's confirmSaveExit while mode is 1.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.TalviMex.android.BetterThink.R;

public class TestPlatform extends AppCompatActivity {
    TestTakingFragment testFragment;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    FrameLayout testContainer;
    /**
     * Only mode 1 forwards Back; super.onBackPressed is never called, so with any other value Back
     * does nothing.
     */
    int mode = 1;

    @Override
    public void onBackPressed() {
        if(mode == 1) {
            testFragment.confirmSaveExit();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);

        drawerLayout = (DrawerLayout) findViewById(R.id.test_platform_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.test_actionbar);
        setSupportActionBar(toolbar);

        ScribblePad pad = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.scribble_pad_drawer);
        // Looked up by tag first, so a fragment restored after recreation is not replaced by a
        // second one.
        testFragment = (TestTakingFragment) getSupportFragmentManager().findFragmentByTag("TestView");
        if (testFragment == null) {
            testFragment = new TestTakingFragment();
            testFragment.setArguments(getIntent().getExtras());

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.test_container, testFragment, "TestView");
            fragmentTransaction.commit();
        }

        testContainer = (FrameLayout) findViewById(R.id.test_container);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) { }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Locked open so swipes cannot close it; it is unlocked again once it has closed.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) { }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        // Toggle the drawer when the test container is touched
        testContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed; toggleDrawer runs for every event
                // delivered here, not only for taps.
                toggleDrawer();
                return  false;
            }
        });

        // Toggle the drawer when the drawer layout is touched
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleDrawer();
                return  false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public void closeDrawer() {
        if(drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Visible also covers a partly open drawer while it slides, unlike isDrawerOpen.
     */
    public boolean isDrawerVisible() {
        if(drawerLayout != null)
            return drawerLayout.isDrawerVisible(Gravity.LEFT);
        return false;
    }

    /**
     * Needs onCreate to have run, since unlike the two methods above it does not check
     * drawerLayout for null.
     */
    public void toggleDrawer() {
        if(!drawerLayout.isDrawerOpen(Gravity.LEFT))
            drawerLayout.openDrawer(Gravity.LEFT);
        else
            drawerLayout.closeDrawer(Gravity.LEFT);
    }
}
