/* Stand-in for the XuanShang SDK's configuration: the media's credentials, user and page to open. */
package lkxssdk.config;

import com.callator.xuanshang.core.data.model.XSListener;

public class SdkConfig {
    public static String oaid = "";
    public static String mtId;
    public static String mtKey;
    public static String mtUserId;
    public static int shareLevel;
    public static String pageRouter;
    public static XSListener listener;

    public static void setMtParams(String id, String key, String userId) {
        mtId = id;
        mtKey = key;
        mtUserId = userId;
    }
}
