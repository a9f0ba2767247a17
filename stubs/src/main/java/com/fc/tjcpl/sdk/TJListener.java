/* Stand-in for the TaoJin (TJSDK) task wall's screen listener. */
package com.fc.tjcpl.sdk;

public interface TJListener {
    void onShow();

    void onClose();

    void onError(int code, String message);
}
