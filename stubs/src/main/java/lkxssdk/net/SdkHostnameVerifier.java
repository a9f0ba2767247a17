/* Stand-in for the XuanShang SDK's HTTPS host check: the platform's check, failures reported. */
package lkxssdk.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import lkxssdk.callback.ResultListener;

/**
 * Defers to the platform's default check, reporting rejected hosts to the listener.
 */
public class SdkHostnameVerifier implements HostnameVerifier {
    private final ResultListener listener;

    public SdkHostnameVerifier(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean valid = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        if (!valid && listener != null) {
            listener.onResult(false, hostname);
        }
        return valid;
    }
}
