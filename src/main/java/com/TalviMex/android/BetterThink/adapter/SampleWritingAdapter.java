/*
 * ListView adapter for sample-writing PDFs. Each row shows the sample's name, description and
 * first letter. A tap on the row's icon opens the PDF if it is already stored under the app data
 * directory; otherwise it hands the URL and target path to a FileDownloader, with this adapter as
 * the listener. Rows are reused through a holder kept in each view's tag, and the last tapped
 * position is stored in selectedPosition.
 */
package com.TalviMex.android.BetterThink.adapter;

import static com.TalviMex.android.BetterThink.util.CommonUtil.getAppDataDir;
import static com.TalviMex.android.BetterThink.util.CommonUtil.openPdf;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.model.PdfItem;
import com.TalviMex.android.BetterThink.util.CommonUtil.FontType;
import com.TalviMex.android.BetterThink.util.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SampleWritingAdapter extends BaseAdapter
        implements FileDownloader.OnDownloadListener {
    List<PdfItem> samples = new ArrayList<>();
    Context context;
    int count = 0, selectedPosition;
    LayoutInflater inflater;
    /**
     * Set from getAppDataDir in the constructor. File paths append the file name straight to this
     * string, with no separator added here.
     */
    String downloadDir = "";
    private String pdfFileName;

    public SampleWritingAdapter(Context context,
                                List<PdfItem> samples, int count) {
        this.context = context;
        this.samples = samples;
        this.count = count;
        downloadDir = getAppDataDir(this.context);
        inflater = LayoutInflater.from(context);
    }

    // Opens an already downloaded copy, otherwise starts the download
    private void loadOrDownloadPdf(final int position) {
        // The local name is a fixed prefix, the sample's name and ".pdf", so two samples with the
        // same name map to the same file.
        pdfFileName = "ACME-SampleWriting_" + samples.get(position).getName() + ".pdf";
        String path = downloadDir + pdfFileName;
        File file = new File(path);
        if (file.exists()) {
            // Failures while opening the file are only printed as a stack trace, not shown to the
            // user.
            try {
                openPdf(context, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pdfFileName = "ACME-SampleWriting_" + samples.get(position).getName() + ".pdf";
            new FileDownloader(context,
                    downloadDir
                            + pdfFileName,
                    samples.get(position).getUrl()).setListener(this);
        }
    }

    @Override
    public void onDownloadComplete(boolean finished) {

    }

    @Override
    public int getCount() {
        // the pages SampleWriting appends count too
        return samples.size();
    }

    @Override
    public Object getItem(int position) {
        return samples.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        SampleWritingViewHolder holder = null;
        // A new row is inflated and its views looked up only when no recycled view is offered. A
        // recycled view brings its holder back from the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.sample_writing_row, null);
            holder = new SampleWritingViewHolder();
            holder.circleView = (TextView) v.findViewById(R.id.circle);
            holder.pdfNameView = (TextView) v.findViewById(R.id.pdf_name);
            holder.pdfDescriptionView = (TextView) v.findViewById(R.id.pdf_description);
            holder.pdfIconView = (CustomTextView) v.findViewById(R.id.pdf_icon);
            v.setTag(holder);
        } else {
            holder = (SampleWritingViewHolder) v.getTag();
        }
        holder.pdfIconView.setFont(FontType.AWESOME, Color.TRANSPARENT);
        holder.pdfDescriptionView.setText(samples.get(position).getDescription());
        holder.pdfNameView.setText(samples.get(position).getName());
        // The name must be non-empty, as charAt(0) throws on an empty string.
        holder.circleView.setText(samples.get(position).getName().charAt(0) + "");
        // A new listener is set on every bind, so the captured position always matches the row now
        // shown. A sample with an empty URL ignores the tap.
        holder.pdfIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!samples.get(position).getUrl().isEmpty()) {
                    selectedPosition = position;
                    loadOrDownloadPdf(position);
                }
            }
        });
        return v;
    }

    public class SampleWritingViewHolder {
        TextView circleView;
        TextView pdfNameView;
        TextView pdfDescriptionView;
        CustomTextView pdfIconView;
    }
}
