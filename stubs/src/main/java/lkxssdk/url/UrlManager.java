/* Stand-in for the XuanShang SDK's addresses: the home page, built from SdkConfig. */
package lkxssdk.url;

import android.net.Uri;
import android.text.TextUtils;

import lkxssdk.config.SdkConfig;

public class UrlManager {
    private static final UrlManager INSTANCE = new UrlManager();

    public static UrlManager getInstance() {
        return INSTANCE;
    }

    /** The base address is the system property xs.home.url, by default a placeholder host. */
    public String getHomeUrl() {
        Uri.Builder builder = Uri.parse(System.getProperty("xs.home.url", "https://xs.example.com/h5/index.html")).buildUpon()
                .appendQueryParameter("mt_id", SdkConfig.mtId)
                .appendQueryParameter("mt_userid", SdkConfig.mtUserId)
                .appendQueryParameter("oaid", SdkConfig.oaid)
                .appendQueryParameter("share_level", String.valueOf(SdkConfig.shareLevel));
        if (!TextUtils.isEmpty(SdkConfig.pageRouter)) {
            builder.appendQueryParameter("page_router", SdkConfig.pageRouter);
        }
        return builder.build().toString();
    }
}
