/* Stand-in for the XuanShang SDK's data setup: binds the SDK to the app's context and resources. */
package lkxssdk.data;

import android.content.Context;

import lkxssdk.resource.ResourceManager;

public class DataManager {
    public static void init(Context context) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        resourceManager.context = context.getApplicationContext();
        resourceManager.packageName = context.getPackageName();
    }
}
