/* Stand-in for the TaoJin SDK's request description: address, form body and delivery options. */
package com.fc.tjcpl.sdk.http;

public class RequestConfig {
    /** Receives the response that a CallbackRunnable hands on. */
    public interface Callback {
        void onResponse(ApiResponse response);
    }

    private final String url;
    private final String params;
    private final boolean async;
    private final boolean retry;
    public Callback callback;
    public int successCount;

    public RequestConfig(String url, String params, boolean async, boolean retry) {
        this.url = url;
        this.params = params;
        this.async = async;
        this.retry = retry;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean canRetry() {
        return retry;
    }

    /** Called once the server answered with code 0. */
    public void onSuccess() {
        successCount++;
    }
}
