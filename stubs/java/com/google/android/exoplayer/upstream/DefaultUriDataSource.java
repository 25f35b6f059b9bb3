/* Stand-in for ExoPlayer r1's DefaultUriDataSource (see ExoPlayer.java): http(s), file and content URIs. */
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {
    public final Context context;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.context = context.getApplicationContext();
    }
}
