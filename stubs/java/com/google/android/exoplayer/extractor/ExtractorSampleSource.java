/* Stand-in for ExoPlayer r1's ExtractorSampleSource (see ExoPlayer.java): the media's URI and data source. */
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExtractorSampleSource implements SampleSource {
    private final Uri uri;
    private final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** Not in ExoPlayer's API: what the MediaPlayer behind the stand-in opens. */
    public Uri uri() {
        return uri;
    }

    /** Not in ExoPlayer's API: the context the MediaPlayer opens the URI with. */
    public Context context() {
        return ((DefaultUriDataSource) dataSource).context;
    }
}
