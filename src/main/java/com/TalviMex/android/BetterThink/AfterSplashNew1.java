package com.TalviMex.android.BetterThink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.Sliders.Sliders;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.mainclasses.MobileVerificationNew;
import com.TalviMex.android.BetterThink.mainclasses.SignupActivityNew;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

/**
 * The launcher. A first run of this version shows the intro (which comes back here); a signed-in
 * student goes to the home screen, or to the mobile check while the number is not verified;
 * anyone else is taken to sign-in, with this screen (log in / sign up) beneath it, which sign-in
 * closes through {@link #instance} once the student is in.
 */
public class AfterSplashNew1 extends AppCompatActivity implements View.OnClickListener {
    public static AfterSplashNew1 instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFirstRun()) {
            startActivity(new Intent(this, Sliders.class));
            finish();
            return;
        }
        if (isSignedIn()) {
            Class<?> next = PreferenceHelper.getInt(this, "mobile_verification") == 0
                    ? MobileVerificationNew.class : HomePage.class;
            startActivity(new Intent(this, next));
            finish();
            return;
        }
        instance = this;
        setContentView(R.layout.after_splash);
        ((CustomTextView) findViewById(R.id.LogoFont)).setFont(CommonUtil.FontType.BT, 0);
        Button login = findViewById(R.id.login_button);
        Button signUp = findViewById(R.id.sign_up_button);
        login.setOnClickListener(this);
        signUp.setOnClickListener(this);
        if (savedInstanceState == null) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Class<?> next = view.getId() == R.id.sign_up_button ? SignupActivityNew.class : LoginActivity.class;
        startActivity(new Intent(this, next));
    }

    /** The intro has not been shown for this version, and nobody has signed out on this device. */
    private boolean isFirstRun() {
        if (PreferenceHelper.getBoolean(this, "login_first_tym")) {
            return false;
        }
        String shown = PreferenceHelper.getString(this, "version");
        try {
            return shown.isEmpty() || Integer.parseInt(shown) < CommonUtil.getAppVersionCode(this);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** Sign-in and sign-up store the account's beta id and type; the home screen needs both. */
    private boolean isSignedIn() {
        return !PreferenceHelper.getString(this, "beta_id").isEmpty()
                && !PreferenceHelper.getString(this, "account_type").isEmpty();
    }
}
