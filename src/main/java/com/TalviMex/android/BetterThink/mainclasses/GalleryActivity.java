/*
 * Lists gallery images larger than 200 KB in a grid. onCreate sets up the layout and calls
 * loadPhotos. loadPhotos fetches the device image paths through CommonUtil, filters them by size
 * and binds them to an ImageGridAdapter.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.ImageGridAdapter;
import com.TalviMex.android.BetterThink.model.ImageItem;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    private GridView gridView;
    private ImageGridAdapter galleryAdapter;
    ArrayList<ImageItem> photos;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        gridView = (GridView) findViewById ( R.id.gridView);
        loadPhotos();
    }


    public void loadPhotos() {
        // Each call builds a fresh list and adapter, so calling loadPhotos again rescans the
        // gallery.
        photos = new ArrayList<>();
        ArrayList<String> photoPaths = CommonUtil.getGalleryImagePaths(GalleryActivity.this);
        // only images larger than 200 KB are listed
        for (String path : photoPaths) {
            final File file = new File(path);
            // The comparison is strict, so a file of exactly 200 KB is left out.
            if (CommonUtil.getFileSize(file, CommonUtil.SizeUnit.KILOBYTES) > 200) {
                ImageItem item = new ImageItem();
                item.setPath(path);
                // The display name is the file name alone, without its directory.
                item.setName(file.getName());
                photos.add(item);
            }
        }
        galleryAdapter = new ImageGridAdapter(GalleryActivity.this, photos,this);
        gridView.setAdapter(galleryAdapter);
    }
}
