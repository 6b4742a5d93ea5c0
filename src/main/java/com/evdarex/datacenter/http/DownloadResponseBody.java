/*
 * Wraps another response body to report read progress. Type and length come straight from the
 * wrapped body, while source returns a buffered source whose every read adds the bytes read to a
 * running count and passes count, total and an end flag to the listener.
 */
package com.evdarex.datacenter.http;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that tells its listener how much of it has been read.
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody mBody;
    private final Listener mListener;
    private BufferedSource mSource;

    public DownloadResponseBody(ResponseBody body, @Nullable Listener listener) {
        mBody = body;
        mListener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapping source is built once and reused, so the running count belongs to one
        // stream; a new wrapper per call would start again at zero.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long mRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // At end of stream read is -1 and is kept out of the count, yet the listener
                    // still hears once more with done true, e.g. 1000 of 1000 bytes.
                    if (read != -1) {
                        mRead += read;
                    }
                    if (mListener != null) {
                        mListener.onProgress(mRead, contentLength(), read == -1);
                    }
                    return read;
                }
            });
        }
        return mSource;
    }

    public interface Listener {
        /**
         * @param total -1 when the length is not known
         */
        void onProgress(long read, long total, boolean done);
    }
}
