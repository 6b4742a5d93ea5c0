/*
 * Starts a plain download through the shared client and wraps the body so the given listener hears
 * progress while the caller reads it.
 */
package com.evdarex.datacenter.http.modules;

import com.evdarex.datacenter.http.DownloadResponseBody;
import com.evdarex.datacenter.http.HttpClient;

import io.reactivex.Single;
import okhttp3.ResponseBody;

/**
 * Calls that are no module's: plain downloads.
 */
public final class Api {
    private Api() {
    }

    public static Single<ResponseBody> download(String url, DownloadResponseBody.Listener listener) {
        return HttpClient.getInstance().download(url)
                .map(body -> new DownloadResponseBody(body, listener));
    }
}
