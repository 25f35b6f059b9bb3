/*
 * Opens a screen that only inflates the offer web view layout and sets up no behaviour in code.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.R;

public class OfferWebViewScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_web_view_screen);
    }
}
