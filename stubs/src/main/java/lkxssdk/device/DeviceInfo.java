/* Stand-in for the XuanShang SDK's device figures. */
package lkxssdk.device;

public class DeviceInfo {
    public static int screenWidth;
    public static int screenHeight;
}
