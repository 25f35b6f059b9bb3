package com.TalviMex.android.BetterThink.util;

import f.b0;
import f.v;

import g.l;
import g.s;

import java.io.File;
import java.io.IOException;

public class ProgressRequestBody extends b0 {
    private final File file;
    private final ProgressListener listener;
    private final String contentType;
    private int progress;

    public ProgressRequestBody(final File file, final String contentType, final ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    public static float calculatePercent(int uploaded, int total) {

        float percent = ((float) uploaded / (float) total) * 100;

        return percent;
    }


    // Content length of the request body: the size of the file.
    @Override
    public long a() {
        return file.length();
    }

    // Copies the file into the sink in 2048-byte chunks, reporting progress after each chunk.
    @Override
    public void a(g.d_2 sink) throws IOException {
        long fileLength = a();

        s source = null;
        long uploaded = 0;

        try {
            source = l.a(file);
            long read;

            while ((read = source.a(sink.e(), 2048)) != -1) {
                uploaded += read;
                sink.flush();
                progress = (int) calculatePercent((int) uploaded, (int) fileLength);

                listener.onProgress(progress);
            }

        } finally {
            f.h0.c_2.a(source);
        }
    }

    // Media type of the request body.
    @Override
    public v b() {
        return v.b(contentType);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

}
