/*
 * Stand-in for React Native's ReactApplicationContext: the application context, the activity the
 * host last resumed, and the event emitter whose events reach the host's listener.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {
    private Activity currentActivity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventListener = (eventName, data) -> { };

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** The host calls this as its activity resumes. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    /** The host calls this as its activity is destroyed. */
    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Where emitted events go: the host's side of the JS event emitter. */
    public void setEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
        eventListener = listener;
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> eventListener.emit(eventName, data);
        return moduleInterface.cast(emitter);
    }
}
