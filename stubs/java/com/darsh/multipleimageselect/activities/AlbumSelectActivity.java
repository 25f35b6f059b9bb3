/*
 * Stand-in for com.darsh.multipleimageselect.activities.AlbumSelectActivity (darsh2051's
 * MultipleImageSelect, not served by Maven). A plain list of the image files in the device's
 * Pictures and DCIM folders; the user ticks up to `limit` of them and taps Done, which returns
 * RESULT_OK with `images`, an ArrayList of Image.
 */
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumSelectActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            // Only the top level of Pictures and DCIM is read, so images in subfolders such as
            // DCIM/Camera are not offered, unlike the library, which lists albums found through
            // the device's media store.
            File[] found = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            for (File file : found == null ? new File[0] : found) {
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                    files.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > limit) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "You can select up to " + limit + " images", Toast.LENGTH_SHORT).show();
            }
        });
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(v -> done());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    private void done() {
        ArrayList<Image> images = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                images.add(new Image(i, files.get(i).getName(), files.get(i).getPath(), true));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        finish();
    }
}
