/*
 * Hosts the test-taking screen: it sets up the toolbar and places a TestViewFragment in the test
 * container, with this activity's intent extras as its arguments. After recreation the fragment
 * manager restores the fragment under the tag "TestView", and onCreate reuses it instead of adding
 * a second one. Back presses go to the fragment's handleBackPress while currentStage is 1, its
 * only assigned value. Super is never called, so back alone does not close the activity.
 */
package com.TalviMex.android.BetterThink.testplatform_new;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.TalviMex.android.BetterThink.R;

public class TestPlatform extends AppCompatActivity {

    TestViewFragment testFragment;
    Toolbar toolbar;

    int currentStage = 1;

    @Override
    public void onBackPressed() {
        switch (currentStage) {
            case 1: {
                testFragment.handleBackPress();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);

        toolbar = findViewById(R.id.test_actionbar);
        setSupportActionBar(toolbar);

        //Creating the test fragment
        testFragment = (TestViewFragment) getSupportFragmentManager().findFragmentByTag("TestView");
        // Only a newly created fragment receives the extras; a restored one keeps the arguments it
        // was saved with.
        if (testFragment == null) {
            testFragment = new TestViewFragment();
            testFragment.setArguments(getIntent().getExtras());
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(TestPlatform.this, R.color.title_color));
        //Loading the test fragment in the activity
        if (!testFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.test_container, testFragment, "TestView");
            transaction.commit();
        }

    }

    public void resetState() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

}
