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
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            String target = space < 0 ? line : line.substring(0, space);
            Object[] args = VendorHost.arguments(new JSONArray(space < 0 ? "[]" : line.substring(space + 1)));
            String owner = target.substring(0, target.lastIndexOf('.'));
            String method = target.substring(target.lastIndexOf('.') + 1);
            System.out.println("> " + line);
            System.out.println("  " + (host.modules.containsKey(owner)
                ? host.call(owner, method, args) : callStatic(owner, method, args)));
            for (String event : host.events) System.out.println("  event " + event);
            host.events.clear();
            for (Intent intent : host.startedActivities()) System.out.println("  started " + VendorHost.describe(intent));
        }
    }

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
            return "threw java.lang.NoSuchMethodException: " + className + "." + name;
        } catch (InvocationTargetException e) {
            return "threw " + e.getCause();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "threw " + e;
        }
    }
}
