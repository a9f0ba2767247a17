/* Stand-in for the Moku SDK's start options: named values the SDK reads when it starts. */
package com.fendasz.moku.planet.entity;

import android.os.Bundle;

public class MokuOptions {
    private final Bundle values = new Bundle();

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putInteger(String key, int value) {
        values.putInt(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    /** The value, or null when it was never put. */
    public Integer getInteger(String key) {
        return values.containsKey(key) ? values.getInt(key) : null;
    }

    public Bundle toBundle() {
        return new Bundle(values);
    }
}
