/*
 * Menu screen of four rows, each opening an activity; the target of the third row and whether the
 * fourth is shown depend on the account type saved in preferences. onCreate parses account_type as
 * an integer, gives the icon and arrow views the AWESOME font, and makes this activity the click
 * listener of every row. onClick matches the clicked view's id against the rows and starts the
 * chosen activity.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

public class Choose extends AppCompatActivity implements View.OnClickListener{

    CustomTextView ftIconView, mtIconView, rcIconView, fcIconView, ftArrowView, mtArrowView, fcArrowView, rcArrowView;
    /**
     * Parsed once in onCreate. A value that isn't a decimal integer makes parseInt throw, and the
     * screen fails to open.
     */
    int accountType;
    LinearLayout firstRowLayout, secondRowLayout, thirdRowLayout,fourthRowLayout;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Rows are compared by id, so each row layout needs a distinct id.
        if(v.getId()==firstRowLayout.getId()){
            intent = new Intent(Choose.this, Feedback.class);
        }
        else if(v.getId()==secondRowLayout.getId()){
            intent= new Intent(Choose.this, MessageToCEO.class);
        }
        else if(v.getId()==thirdRowLayout.getId()){
            // Account type 0 opens RateCenter and 1 opens RateYourCenter; any other value leaves
            // intent null, so the tap does nothing.
            switch (accountType){
                case 0:
                    intent = new Intent(Choose.this, RateCenter.class);
                    break;
                case 1:
                    intent = new Intent(Choose.this, RateYourCenter.class);
                    break;
            }
        }
        else if(v.getId()==fourthRowLayout.getId()){
            // Reachable only while the fourth row is visible, and onCreate hides it for account
            // type 0.
            intent = new Intent(Choose.this, RateCenter.class);
        }
        if(intent != null)
            startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accountType = Integer.parseInt(PreferenceHelper.getString(Choose.this,"account_type"));

        ftIconView = (CustomTextView) findViewById(R.id.ftIcon);
        ftArrowView = (CustomTextView) findViewById(R.id.ftArrow);
        mtIconView = (CustomTextView) findViewById(R.id.mtIcon);
        mtArrowView = (CustomTextView) findViewById(R.id.mtArrow);
        rcIconView = (CustomTextView) findViewById(R.id.rcIcon);
        rcArrowView = (CustomTextView) findViewById(R.id.rcArrow);
        fcIconView = (CustomTextView) findViewById(R.id.fcIcon);
        fcArrowView = (CustomTextView) findViewById(R.id.fcArrow);

        ftIconView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);
        ftArrowView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);
        mtIconView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);
        mtArrowView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);
        rcIconView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);
        rcArrowView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);
        fcArrowView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);
        fcIconView.setFont(CommonUtil.FontType.AWESOME,Typeface.NORMAL);

        firstRowLayout = (LinearLayout)findViewById(R.id.firstRow);
        secondRowLayout = (LinearLayout)findViewById(R.id.secondRow);
        thirdRowLayout = (LinearLayout)findViewById(R.id.thirddRow);
        fourthRowLayout = (LinearLayout)findViewById(R.id.fourthRow);

        firstRowLayout.setOnClickListener(this);
        secondRowLayout.setOnClickListener(this);
        thirdRowLayout.setOnClickListener(this);
        fourthRowLayout.setOnClickListener(this);

        // For account type 0 the third row already opens RateCenter, so the fourth row is hidden.
        if(accountType == 0){
            fourthRowLayout.setVisibility(View.GONE);
        }
    }
}
