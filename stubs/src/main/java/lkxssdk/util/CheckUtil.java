/* Stand-in for the XuanShang SDK's value checks. */
package lkxssdk.util;

public class CheckUtil {
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
