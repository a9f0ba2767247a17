/*
 * Stand-in for React Native's Arguments: makes maps and arrays as JS sees them, held in plain Java
 * collections. As in JS every number is a double; a getter of another type than the value's throws.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JsMap();
    }

    public static WritableArray createArray() {
        return new JsArray();
    }

    private static final class JsMap implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        @Override public boolean hasKey(String name) { return values.containsKey(name); }

        /**
         * A key that was never put counts as null in this stub, unlike React Native's native map,
         * which throws NoSuchKeyException for a missing key.
         */
        @Override public boolean isNull(String name) { return values.get(name) == null; }

        @Override
        public ReadableType getType(String name) {
            Object value = values.get(name);
            if (value == null) return ReadableType.Null;
            if (value instanceof Boolean) return ReadableType.Boolean;
            if (value instanceof Double) return ReadableType.Number;
            if (value instanceof String) return ReadableType.String;
            if (value instanceof ReadableMap) return ReadableType.Map;
            return ReadableType.Array;
        }

        /**
         * A missing key gives null here and a NullPointerException in the unboxing getters below,
         * while React Native throws NoSuchKeyException from each of these getters.
         */
        @Override public String getString(String name) { return (String) values.get(name); }

        @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }

        @Override public int getInt(String name) { return (int) getDouble(name); }

        @Override public double getDouble(String name) { return (Double) values.get(name); }

        @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }

        @Override public void putString(String key, String value) { values.put(key, value); }

        @Override public void putInt(String key, int value) { values.put(key, (double) value); }

        @Override public void putDouble(String key, double value) { values.put(key, value); }

        @Override public void putBoolean(String key, boolean value) { values.put(key, value); }

        @Override public void putNull(String key) { values.put(key, null); }

        @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

        @Override public void putArray(String key, WritableArray value) { values.put(key, value); }

        @Override
        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> copy = new LinkedHashMap<>();
            values.forEach((key, value) -> copy.put(key, toJava(value)));
            return copy;
        }

        @Override public String toString() { return toHashMap().toString(); }
    }

    private static final class JsArray implements WritableArray {
        private final List<Object> values = new ArrayList<>();

        @Override public void pushMap(ReadableMap value) { values.add(value); }

        @Override
        public ArrayList<Object> toArrayList() {
            ArrayList<Object> copy = new ArrayList<>();
            values.forEach(value -> copy.add(toJava(value)));
            return copy;
        }

        @Override public String toString() { return toArrayList().toString(); }
    }

    private static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof WritableArray) return ((WritableArray) value).toArrayList();
        return value;
    }
}
