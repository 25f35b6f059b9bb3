/*
 * Uploads a file as an OkHttp request body and reports the upload percentage to a listener as
 * bytes are written. The content type string is parsed on each contentType call, and the size
 * comes from the file's current length.
 */
package com.TalviMex.android.BetterThink.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;

public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final ProgressListener listener;
    private final String contentType;
    /**
     * Last percent reported to the listener, truncated to an int.
     */
    private int progress;

    public ProgressRequestBody(final File file, final String contentType, final ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    /**
     * Plain ratio times 100; for example 1024 of 4096 gives 25.0. A total of 0 gives NaN or
     * infinity rather than an error, since the division is on floats.
     */
    public static float calculatePercent(int uploaded, int total) {

        float percent = ((float) uploaded / (float) total) * 100;

        return percent;
    }


    // Content length of the request body: the size of the file.
    @Override
    public long contentLength() {
        return file.length();
    }

    // Copies the file into the sink in 2048-byte chunks, reporting progress after each chunk.
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = contentLength();

        Source source = null;
        long uploaded = 0;

        try {
            source = Okio.source(file);
            long read;

            // Flushing after each read hands the chunk on before progress is reported, so
            // percentages follow bytes passed out of the buffer. An empty file ends the loop at
            // once and reports nothing.
            while ((read = source.read(sink.buffer(), 2048)) != -1) {
                uploaded += read;
                sink.flush();
                progress = (int) calculatePercent((int) uploaded, (int) fileLength);

                listener.onProgress(progress);
            }

        } finally {
            // Closes the file source even when a write or the listener throws, and raises no error
            // from the close.
            Util.closeQuietly(source);
        }
    }

    // Media type of the request body.
    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

}
