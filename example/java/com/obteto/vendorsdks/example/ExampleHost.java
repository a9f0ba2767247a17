/*
 * Replays a calls file, whose path comes from the calls system property, against one VendorHost,
 * so module state, events and started activities carry over from line to line. Each line is split
 * at its first space into a target and JSON arguments, and the target is split at its last dot
 * into owner and method. Owners registered as module names go through VendorHost.call; any other
 * owner is loaded as a class and a static method is invoked by reflection. After each line it
 * prints earlier promises that have since settled, then drains the host's events and started
 * activities, so each line shows only what it caused.
 */
package com.obteto.vendorsdks.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The example: runs the calls of the file that -Dcalls names, one a line, `Module.method [json args]`
 * or `stand.in.Class.staticMethod [json args]` (a stand-in's server data or a callback it drives),
 * and prints each outcome, each event emitted and each activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        VendorHost host = new VendorHost();
        Map<String, VendorHost.Outcome> pending = new LinkedHashMap<>();
        // Blank lines and lines starting with # are skipped after trimming, so comments and
        // spacing in the calls file cost nothing.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            String target = space < 0 ? line : line.substring(0, space);
            // Everything after the first space must be one JSON array; with no space the call gets
            // no arguments, and `M.m [1,"a"]` yields args {1, "a"}.
            Object[] args = VendorHost.arguments(new JSONArray(space < 0 ? "[]" : line.substring(space + 1)));
            // The split is at the last dot, so `a.b.C.m` gives owner a.b.C and method m; a target
            // needs at least one dot.
            String owner = target.substring(0, target.lastIndexOf('.'));
            String method = target.substring(target.lastIndexOf('.') + 1);
            System.out.println("> " + line);
            if (host.modules.containsKey(owner)) {
                VendorHost.Outcome outcome = host.call(owner, method, args);
                System.out.println("  " + outcome);
                // Only pending outcomes are kept, keyed by the whole line; an identical line that
                // is still pending replaces the earlier entry.
                if ("pending".equals(outcome.state)) pending.put(line, outcome);
            } else {
                System.out.println("  " + callStatic(owner, method, args));
            }
            // A promise that an earlier call left pending may settle now.
            for (Iterator<Map.Entry<String, VendorHost.Outcome>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, VendorHost.Outcome> earlier = it.next();
                if ("pending".equals(earlier.getValue().state)) continue;
                System.out.println("  then " + earlier.getKey() + ": " + earlier.getValue());
                // Removing through the iterator lets the map shrink while it is walked.
                it.remove();
            }
            for (String event : host.events) System.out.println("  event " + event);
            // Events are cleared after printing; started activities need no clearing because
            // startedActivities removes what it returns.
            host.events.clear();
            for (Intent intent : host.startedActivities()) System.out.println("  started " + VendorHost.describe(intent));
        }
    }

    /**
     * Invokes the first public static method, in getMethods order, whose name and parameter count
     * match, converting each argument with VendorHost.convert. Overloads with equal counts are not
     * told apart by type, and a conversion failure on that first match ends the search as a thrown
     * result. The main looper is idled so posted work runs before the result is printed, and every
     * failure comes back as text, so one bad line does not stop the run.
     */
    private static String callStatic(String className, String name, Object[] args) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.length) continue;
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) values[i] = VendorHost.convert(args[i], method.getParameterTypes()[i]);
                Object result = method.invoke(null, values);
                shadowOf(Looper.getMainLooper()).idle();
                return method.getReturnType() == void.class ? "done" : "returned " + result;
            }
            // Reached when no method fits; the text has the same shape as a thrown exception so
            // output stays uniform.
            return "threw java.lang.NoSuchMethodException: " + className + "." + name;
        } catch (InvocationTargetException e) {
            // getCause is the exception thrown by the invoked method itself, not the reflection
            // wrapper.
            return "threw " + e.getCause();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "threw " + e;
        }
    }
}
