/*
 * Sends the request's form parameters as an HTTP POST on whatever thread runs this Runnable and
 * reports the outcome through the supplied Handler. run() calls executeRequest(), which wraps
 * postToUrl() and turns an IOException into one retry or an error callback; postToUrl() follows
 * 301/302 redirects by calling itself. A success is posted as a CallbackRunnable carrying the
 * shared ApiResponse, and each failure goes through notifyError() to the ErrorListener on the
 * Handler's thread. When postToUrl() finishes without an exception, it removes the URL from the
 * RequestManager's requests map.
 */
package com.fc.tjcpl.sdk.http;

import android.os.Handler;
import android.text.TextUtils;

import com.fc.tjcpl.sdk.io.StreamUtils;
import com.fc.tjcpl.sdk.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpPoster implements Runnable {

    public RequestConfig requestConfig;
    public ApiResponse response;
    public ErrorListener errorListener;
    /**
     * Only ever incremented, so across recursive executeRequest() calls a request gets at most one
     * retry.
     */
    public int retryCount;
    /**
     * Required for every outcome: both success and error callbacks are posted here, so a null
     * handler fails at the first callback.
     */
    public Handler handler;
    public SSLSocketFactory socketFactory;
    // Delegates to the platform's default hostname check.
    public final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public HttpPoster(RequestConfig requestConfig,
                      ApiResponse response,
                      ErrorListener errorListener,
                      Handler handler) {
        this.requestConfig = requestConfig;
        this.response = response;
        this.errorListener = errorListener;
        this.handler = handler;
        SSLContext sslcontext = createSslContext();
        socketFactory = sslcontext.getSocketFactory();
    }

    /**
     * Failures inside postToUrl() other than IOException are reported there, so only I/O failures
     * reach this catch.
     */
    public final void executeRequest() {
        String url = requestConfig.getUrl();
        try {
            postToUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
            if (requestConfig.isAsync()) {
                if (requestConfig.canRetry()) {
                    // Example: on the first IOException retryCount is 0, becomes 1 and the request
                    // is repeated; on a second IOException the check fails and code 200 is
                    // reported.
                    if (retryCount < 1) {
                        retryCount++;
                        executeRequest();
                        return;
                    }
                }
            }
            // Here code 200 marks a transport failure, not HTTP success; 300 and 400 are used
            // below for other failure kinds.
            notifyError(200, "an IOException occurs while requesting");
        }
    }

    /**
     * Connect and read time out after 5000 ms each, and an IOException is rethrown so that
     * executeRequest() can retry.
     */
    public final void postToUrl(String url) throws IOException {
        HttpURLConnection connection = null;
        byte[] data = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        DataOutputStream wr = null;
        try {
            URL urlObject = new URL(url);
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setRequestMethod("POST");
            connection.setReadTimeout(5 * 1000);
            connection.setConnectTimeout(5 * 1000);
            connection.setDoOutput(true);
            data = requestConfig.getParams().getBytes();
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the encoded parameters: "a=1&b=2" gives 7.
            connection.setRequestProperty("Content-Length", data.length + "");
            wr = new DataOutputStream(connection.getOutputStream());
            wr.write(data);
            int responseCode = connection.getResponseCode();
            Logger.log("tag", "req api:" + requestConfig.getUrl() + "\nresponseCode:" + responseCode);
            // Both 301 and 302 are followed by re-posting the same parameters to the Location
            // header. The nested call removes the redirect URL from the requests map, and this
            // call then removes the original one.
            if (HttpURLConnection.HTTP_MOVED_TEMP == responseCode || HttpURLConnection.HTTP_MOVED_PERM == responseCode) {
                String redirectUrl = connection.getHeaderField("Location");
                // With no Location header, no callback of any kind is posted.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    Logger.log("tag", "req api:" + requestConfig.getUrl() + "\nredirectUrl-->" + redirectUrl);
                    postToUrl(redirectUrl);
                }
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Asynchronous requests do not read or parse the body here; the callback receives
                // the response object as it stands.
                if (requestConfig.isAsync()) {
                    handler.post(new CallbackRunnable(this, response));
                } else {
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                        ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                    }
                    in = new BufferedInputStream(connection.getInputStream());
                    out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    // The body is buffered in 4096-byte chunks and decoded as UTF-8 in one step,
                    // so a multi-byte character split across reads is still decoded correctly.
                    String result = new String(out.toByteArray(), "UTF-8");
                    Logger.log("tag", "req api:" + requestConfig.getUrl() + "\nresult-->" + result);
                    if (TextUtils.isEmpty(result)) {
                        notifyError(400, "empty response");
                    } else {
                        if (null != response) {
                            response.parse(result);
                            // A parsed code of 0 means success. Any other value is passed to the
                            // error listener together with the parsed message. When response is
                            // null, the body is read and then discarded with no callback.
                            if (response.code == 0) {
                                requestConfig.onSuccess();
                                handler.post(new CallbackRunnable(this, response));
                            } else {
                                notifyError(response.code, response.message);
                            }
                        }
                    }
                }
            } else {
                // Any status other than 200, 301 or 302 is reported as code 300.
                notifyError(300, "sever error");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // Exceptions other than IOException, such as a failure inside response.parse(), are
            // reported as code 400 and are not retried.
            e.printStackTrace();
            notifyError(400, "error unkown");
        } finally {
            StreamUtils.closeAll(in);
            StreamUtils.closeAll(out);
            StreamUtils.closeAll(wr);
            try {
                if (connection != null) {
                    // Calling getInputStream() on an error status can itself throw, which is why
                    // this close is wrapped in its own try.
                    connection.getInputStream().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Only reached when no exception was propagated.
        RequestManager.getInstance().requests.remove(url);
    }

    /**
     * The message may be null when the parsed response has none. When errorListener is null, the
     * posted task does nothing.
     */
    public final void notifyError(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != errorListener) {
                    errorListener.onError(code, message);
                }
            }
        });
    }

    /**
     * Returns null when getInstance() or init() throws.
     */
    public final SSLContext createSslContext() {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("SSL");
            // Default trust managers: server certificates are verified.
            sslcontext.init(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslcontext;
    }

    @Override
    public void run() {
        // Entry point when the poster is run on an executor or thread; the whole request runs
        // synchronously on that thread.
        executeRequest();
    }

}
