/* Stand-in for the DuoYou OAID SDK's callback: the device's OAID, or why there is none. */
package com.duoyou.oaid.api;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
