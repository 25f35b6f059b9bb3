/*
 * Pages through a list of photo paths taken from the launching intent, lets the user delete photos
 * or confirm the set, and returns the remaining paths to the caller. The ImagePagerFragment owns
 * both the path list and the view pager. Each delete removes a path from its list and then
 * refreshes the pager adapter, and the subtitle reads both to show "current of total". The
 * confirmed flag, set by the OK dialog, decides whether leaving returns RESULT_OK or
 * RESULT_CANCELED. In both cases the current path list is attached under "SELECTED_PHOTOS".
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.ImagePagerFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class CustomPhotoPagerActivity extends AppCompatActivity {
    private ImagePagerFragment pagerFragment;
    private ActionBar actionBar;
    /**
     * Becomes true only from the OK dialog's Yes button, and it picks the result code in
     * onBackPressed.
     */
    boolean confirmed = false;

    /**
     * Toolbar home, the OK confirmation and deleting the last photo all exit through this method.
     * So the caller receives the latest path list even when the result is cancelled.
     */
    @Override
    public void onBackPressed() {
        if (confirmed) {
            Intent intent = new Intent();
            intent.putExtra("SELECTED_PHOTOS", pagerFragment.getPaths());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("SELECTED_PHOTOS", pagerFragment.getPaths());
            setResult(Activity.RESULT_CANCELED, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Falls back to page 0 when the caller sends no "current_item" extra.
        int currentItem = getIntent().getIntExtra("current_item", 0);
        ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        String upLoadCredited = getIntent().getStringExtra("upload_credits");

        pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPagerFragment);
        // The fragment must be looked up and given its photos before updateSubtitle runs, because
        // updateSubtitle reads its pager and path list.
        pagerFragment.setPhotos(photos, currentItem);
        updateSubtitle();

        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            // The subtitle is refreshed on every scroll callback, so it follows the visible page
            // while the user swipes.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateSubtitle();
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_photo_pager_manu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_ok);
        MenuItem item = menu.findItem(R.id.action_ok);
        // Wraps the whole OK title in a span that draws it at twice the normal size.
        SpannableString s = new SpannableString(item.getTitle());
        int start = 0;
        int end = s.length();
        s.setSpan(new RelativeSizeSpan(2.f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(s);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_ok) {
            // The dialog can't be cancelled by back or an outside tap. Yes marks the set confirmed
            // and leaves through onBackPressed; No only closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage("Please ensure that sheets are clear and readable")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            confirmed = true;
                            onBackPressed();

                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            // The message view is looked up after show(), because the dialog's views are created
            // when it is shown.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(2.0f, 1.1f);

        } else if (item.getItemId() == R.id.action_delete) {
            // Index and path are captured before any removal, so the dialog callback removes the
            // photo that was visible when delete was tapped.
            final int selectedIndex = pagerFragment.getCurrentItem();
            final String path = pagerFragment.getPaths().get(selectedIndex);
            final Snackbar snackbar = Snackbar.make(pagerFragment.getView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG);

            // Deleting the only remaining photo needs explicit confirmation and then closes the
            // screen, handing back an empty list. With two or more photos, the removal happens at
            // once and only a snackbar notice is shown.
            if (pagerFragment.getPaths().size() <= 1) {
                new AlertDialog.Builder(CustomPhotoPagerActivity.this)
                        .setTitle(R.string.picker_confirm_to_delete)
                        .setPositiveButton(R.string.picker_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                pagerFragment.getPaths().remove(selectedIndex);
                                pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                                onBackPressed();
                            }
                        })
                        .setNegativeButton(R.string.picker_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                //do nothing
                            }
                        })
                        .show();
            } else {
                snackbar.show();
                pagerFragment.getPaths().remove(selectedIndex);
                pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                updateSubtitle();
            }
        }
        // Returns true for every item, including unknown ones, so no selection reaches the
        // superclass.
        return true;
    }

    /**
     * Shows the current photo position and the photo count in the action bar.
     */
    public void updateSubtitle() {
        // Pager positions are zero-based, hence the +1. On the third of five photos, the format
        // string receives 3 and 5.
        actionBar.setTitle(getString(R.string.picker_image_index,
                pagerFragment.getViewPager().getCurrentItem() + 1,
                pagerFragment.getPaths().size()));
    }
}
