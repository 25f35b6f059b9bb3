/*
 * Hosts the onboarding slider: it stores a font preference, shows the window full screen with no
 * title bar and adds the slider fragment only on first creation.
 */
package com.TalviMex.android.BetterThink.Sliders;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.Sliders.fragment.SliderFragment;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

public class Sliders extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceHelper.putInt(this, "selected_font", 2);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.sliders_activity);


        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.add(R.id.container, SliderFragment.newInstance());
            fragmentManager.commit();
        }
    }
}
