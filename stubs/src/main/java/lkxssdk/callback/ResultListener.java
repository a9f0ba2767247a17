/* Stand-in for the XuanShang SDK's result listener. */
package lkxssdk.callback;

public interface ResultListener {
    void onResult(boolean isSuccess, String value);

    void onMessage(String json);
}
