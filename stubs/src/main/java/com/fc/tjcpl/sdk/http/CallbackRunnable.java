/* Stand-in for the TaoJin SDK's runnable that hands a response to the request's callback. */
package com.fc.tjcpl.sdk.http;

public class CallbackRunnable implements Runnable {
    public final HttpPoster poster;
    public final ApiResponse response;

    public CallbackRunnable(HttpPoster poster, ApiResponse response) {
        this.poster = poster;
        this.response = response;
    }

    @Override
    public void run() {
        RequestConfig config = poster.requestConfig;
        if (config != null && config.callback != null) config.callback.onResponse(response);
    }
}
