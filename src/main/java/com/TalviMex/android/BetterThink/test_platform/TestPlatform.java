package com.TalviMex.android.BetterThink.test_platform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.BetterThink.R;

public class TestPlatform extends androidx.appcompat.app.e_2 {
    TestTakingFragment testFragment;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    FrameLayout testContainer;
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
        a(toolbar);

        ScribblePad pad = (ScribblePad) i().a(R.id.scribble_pad_drawer);
        testFragment = new TestTakingFragment();
        testFragment.m(getIntent().getExtras());

        androidx.fragment.app.o fragmentTransaction = i().a();
        fragmentTransaction.b(R.id.test_container, testFragment, "TestView");
        fragmentTransaction.a();

        testContainer = (FrameLayout) findViewById(R.id.test_container);

        drawerLayout.b(R.drawable.drawer_shadow, Gravity.START);

        drawerLayout.a(new DrawerLayout.d_2() {
            @Override
            public void a(int newState) { }

            @Override
            public void a(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            @Override
            public void a(View drawerView, float slideOffset) { }

            @Override
            public void b(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        // Toggle the drawer when the test container is touched
        testContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
            drawerLayout.a(Gravity.LEFT);
    }

    public boolean isDrawerVisible() {
        if(drawerLayout != null)
            return drawerLayout.isShown();
        return false;
    }

    public void toggleDrawer() {
        if(!drawerLayout.e(Gravity.LEFT))
            drawerLayout.g(Gravity.LEFT);
        else
            drawerLayout.a(Gravity.LEFT);
    }
}
