/* Stand-in for React Native's WritableArray: an array built for JS. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    void pushMap(ReadableMap value);

    ArrayList<Object> toArrayList();
}
