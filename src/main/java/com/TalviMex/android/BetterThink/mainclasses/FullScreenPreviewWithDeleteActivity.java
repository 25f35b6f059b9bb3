/*
 * Previews a list of photo paths in a pager and lets the user delete the current one. The list
 * comes from the "photos" extra and the pager opens at "current_item". Deletions edit the pager
 * fragment's path list in place. On back, that same list is returned to the caller as
 * "SELECTED_PHOTOS" with RESULT_OK. The toolbar title shows the current position as index of
 * total.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.ImagePagerFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class FullScreenPreviewWithDeleteActivity extends AppCompatActivity {

    private ImagePagerFragment pagerFragment;
    private ActionBar actionBar;


    /**
     * The up arrow and the final deletion also come through here, so the caller gets the remaining
     * paths on each of those exits.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("SELECTED_PHOTOS", pagerFragment.getPaths());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_preview_with_delete);
        //Init actionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Defaults to the first photo when the extra is absent.
        int currentItem = getIntent().getIntExtra("current_item", 0);
        ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPagerFragment);
        pagerFragment.setPhotos(photos, currentItem);
        // Sets the title once the fragment has its photos, since the label reads the fragment's
        // pager and list size.
        updateIndexLabel();
        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The label is refreshed on every scroll step, so it follows the page while it
                // moves.
                updateIndexLabel();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.full_screen_preview_with_delete_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_ok:
                // The index is captured before any dialog, and the dialog callbacks use it later.
                final int index = pagerFragment.getCurrentItem();
                String path = pagerFragment.getPaths().get(index);
                final Snackbar snackbar = Snackbar
                        .make(pagerFragment.getView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG);
                // Removing the last photo needs confirmation. On yes, the list becomes empty and
                // the screen returns it. For example, with three photos the current one is dropped
                // at once and two remain.
                if (pagerFragment.getPaths().size() <= 1) {
                    new AlertDialog.Builder(FullScreenPreviewWithDeleteActivity.this)
                            .setTitle(R.string.picker_confirm_to_delete)
                            .setPositiveButton(R.string.picker_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            pagerFragment.getPaths().remove(index);
                                            pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                                            onBackPressed();
                                        }
                                    }).setNegativeButton(R.string.picker_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                } else {
                    snackbar.show();
                    pagerFragment.getPaths().remove(index);
                    pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                }
        }
        // Returns true for every item, including any the switch does not handle.
        return true;
    }


    /**
     * The title is built from a one-based position and the list size; for example, the second of
     * five photos passes 2 and 5 to the format string.
     */
    public void updateIndexLabel() {
        actionBar.setTitle(getString(R.string.picker_image_index,
                pagerFragment.getViewPager().getCurrentItem() + 1,
                pagerFragment.getPaths().size()));
    }

}
