/* Stand-in for React Native's ReadableMap: an object passed from JS. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    ReadableType getType(String name);

    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    double getDouble(String name);

    ReadableMap getMap(String name);

    HashMap<String, Object> toHashMap();
}
