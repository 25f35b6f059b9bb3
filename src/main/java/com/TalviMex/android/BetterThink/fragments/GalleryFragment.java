/*
 * Builds a grid of on-device gallery images that are larger than 200 KB. onCreateView only
 * inflates the layout and keeps the GridView; the grid stays empty until loadImages is called.
 * loadImages must therefore run after onCreateView, because gridView is null before that.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.ImageGridAdapter;
import com.TalviMex.android.BetterThink.model.ImageItem;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends Fragment{

    private GridView gridView;
    private ImageGridAdapter adapter;
    /**
     * Rebuilt from scratch on each loadImages call.
     */
    ArrayList<ImageItem> images;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        return view;
    }

    /**
     * Only calls the superclass; no extra state is set up here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Each call scans every path from CommonUtil.getGalleryImagePaths and sets a new adapter on
     * the grid, replacing the old one.
     */
    public void loadImages(){
        images = new ArrayList<>();
        for(String path : CommonUtil.getGalleryImagePaths(getActivity())){
            File file = new File(path);
            double sizeInKB = CommonUtil.getFileSize(file, CommonUtil.SizeUnit.KILOBYTES);
            // Only images larger than 200 KB are shown
            if(sizeInKB > 200) {
                // The comparison is strict, so a file of exactly 200 KB is left out.
                ImageItem imgItem = new ImageItem();
                imgItem.setPath(file.getAbsolutePath());
                imgItem.setName(file.getName());
                images.add(imgItem);
            }
        }
        // Gets both the activity and the context, which are the same host while the fragment is
        // attached.
        adapter = new ImageGridAdapter(getActivity(), images, getContext());
        gridView.setAdapter(adapter);
    }

}
