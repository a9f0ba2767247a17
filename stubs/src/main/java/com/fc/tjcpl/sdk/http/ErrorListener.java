/* Stand-in for the TaoJin SDK's HTTP error listener. */
package com.fc.tjcpl.sdk.http;

public interface ErrorListener {
    void onError(int code, String message);
}
