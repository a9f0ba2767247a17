/* Stand-in for the XuanShang SDK's resource lookup: the app's context and package. */
package lkxssdk.resource;

import android.content.Context;

public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    public Context context;
    public String packageName;

    public static ResourceManager getInstance() {
        return INSTANCE;
    }
}
