/* Stand-in for the XuanShang SDK's result callback: hands a result on to its listener. */
package lkxssdk.callback;

public class ResultCallback {
    public ResultListener listener;

    public ResultCallback(ResultListener listener) {
        this.listener = listener;
    }

    public void onResult(boolean isSuccess, String msg) {
        if (listener != null) {
            listener.onResult(isSuccess, msg);
        }
    }
}
