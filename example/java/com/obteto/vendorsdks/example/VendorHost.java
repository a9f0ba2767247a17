/*
 * Hosts the package's native modules in a Robolectric-built FragmentActivity in place of the React
 * Native runtime. The constructor resumes a ReactApplicationContext with that activity, gives it a
 * listener that appends each emitted event to events, and registers each module that
 * LeZhuanVendorSdksPackage creates under its getName. call finds a @ReactMethod by name, converts
 * JSON-style arguments to the parameter types through convert and toMap, passes an Outcome
 * wherever a Promise is expected, and idles the main looper so posted work has run before the
 * outcome is read. startedActivities drains the intents the application shadow recorded; the
 * static helpers are shared with ExampleHost and the tests.
 */
package com.obteto.vendorsdks.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.obteto.vendorsdks.LeZhuanVendorSdksPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The React Native host's part, under Robolectric: resumes an activity, creates the package's
 * modules, calls their methods as JS would and keeps each promise's outcome, each emitted event and
 * each activity started.
 */
public class VendorHost {
    public final FragmentActivity activity;
    public final ReactApplicationContext context;
    /**
     * Keyed by module name in the package's order; a later module with the same name replaces the
     * earlier one.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * Each entry is the event name, a space, then its data after toJava; callers clear it between
     * reads.
     */
    public final List<String> events = new ArrayList<>();

    public VendorHost() {
        // setup drives the activity through create, start and resume, so modules see a live
        // activity.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context = new ReactApplicationContext(activity.getApplication());
        // Resuming the context with this activity makes it the context's current activity, which
        // modules that start screens rely on.
        context.onHostResume(activity);
        context.setEventListener((name, data) -> events.add(name + " " + toJava(data)));
        // The listener is set before the modules are created, so events emitted during creation
        // are recorded too.
        for (NativeModule module : new LeZhuanVendorSdksPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /**
     * What became of one call: resolved, rejected, pending (the promise is unsettled), returned (a
     * method without a promise), or threw.
     */
    public static class Outcome implements Promise {
        public String state = "pending";
        public Object value;
        public String code;
        public String message;
        public Throwable error;

        /**
         * settle runs first, so a second answer throws before it can overwrite value.
         */
        @Override public void resolve(Object value) { settle("resolved"); this.value = toJava(value); }

        @Override public void reject(String code, String message) { settle("rejected"); this.code = code; this.message = message; }

        /**
         * Delegates to the message form so the settle-once check happens there; error is stored
         * only after that check passes.
         */
        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, throwable.getMessage());
            error = throwable;
        }

        private void settle(String newState) {
            // A promise settles once; a second answer is a fault of the module.
            if (!"pending".equals(state)) throw new IllegalStateException("promise settled twice: " + state + ", then " + newState);
            state = newState;
        }

        @Override
        public String toString() {
            switch (state) {
                case "resolved": return "resolved " + value;
                case "rejected": return "rejected " + code + ": " + message;
                case "threw": return "threw " + error;
                // pending and returned print as the bare state.
                default: return state;
            }
        }
    }

    /** Calls module.method with the arguments as JS would pass them (JSON values), then runs the UI thread's work. */
    public Outcome call(String module, String method, Object... args) {
        Outcome outcome = new Outcome();
        try {
            Method target = find(modules.get(module).getClass(), method);
            Class<?>[] types = target.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                values[i] = types[i] == Promise.class ? outcome : convert(a < args.length ? args[a++] : null, types[i]);
            }
            target.invoke(modules.get(module), values);
            if (!Arrays.asList(types).contains(Promise.class)) outcome.state = "returned";
        } catch (InvocationTargetException e) {
            outcome.state = "threw";
            // getCause is what the module method itself threw.
            outcome.error = e.getCause();
        } catch (ReflectiveOperationException | RuntimeException e) {
            outcome.state = "threw";
            outcome.error = e;
        }
        // Idled even after a failure, so work posted before it still runs before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    /** The activities started since the last look, oldest first. */
    public List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands intents back newest first and removes each; inserting at
        // index 0 restores start order, and a later call returns only newer starts.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        return started;
    }

    /** Grants the app a permission, as the user would at the system's prompt. */
    public static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Renders an intent as its target class, or its action when it has no component (a null action
     * prints as "null"), then the data URI, then the extras as a map.
     */
    public static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getComponent() != null
            ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : extras.keySet()) map.put(key, extras.get(key));
            text.append(' ').append(map);
        }
        return text.toString();
    }

    private static Method find(Class<?> type, String name) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) return method;
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name);
    }

    /**
     * JSON null and Java null both become null, except for primitive parameters, which are refused
     * because null cannot be passed there. Numbers are narrowed, so 2.9 for an int becomes 2.
     * Booleans are passed as they are; a ReadableMap passes as is, while a JSONObject or a Map is
     * copied into a WritableMap. Any other parameter type, arrays included, is refused.
     */
    static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            if (type == int.class || type == double.class || type == boolean.class) throw new IllegalArgumentException("null for " + type);
            return null;
        }
        if (type == int.class) return ((Number) value).intValue();
        if (type == double.class) return ((Number) value).doubleValue();
        if (type == boolean.class) return value;
        if (type == String.class) return (String) value;
        if (type == ReadableMap.class) return value instanceof ReadableMap ? value : toMap(value instanceof JSONObject ? (JSONObject) value : new JSONObject((Map<?, ?>) value));
        throw new IllegalArgumentException("cannot pass " + value + " as " + type);
    }

    /**
     * Every number is stored as a double, as JS numbers are; nested objects recurse; anything
     * else, JSON arrays included, is stored as its string form, so [1,2] becomes the string
     * "[1,2]".
     */
    public static WritableMap toMap(JSONObject json) {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == JSONObject.NULL) map.putNull(key);
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof JSONObject) map.putMap(key, toMap((JSONObject) value));
            else map.putString(key, value.toString());
        }
        return map;
    }

    /**
     * Turns bridge maps and writable arrays into a HashMap and an ArrayList so they print by
     * value; other values are returned unchanged.
     */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof WritableArray) return ((WritableArray) value).toArrayList();
        return value;
    }

    /** Arguments of a calls-file line: a JSON array of values. */
    public static Object[] arguments(JSONArray json) {
        // opt keeps a JSON null as JSONObject.NULL, which convert treats like Java null.
        Object[] args = new Object[json.length()];
        for (int i = 0; i < args.length; i++) args[i] = json.opt(i);
        return args;
    }
}
