/* Stand-in helper for the zbsdk SDK's data classes: reads a JSON field as the SDK's bean would hold it. */
package com.yj.zbsdk.data;

import org.json.JSONObject;

final class Json {
    private Json() {
    }

    /** The field as text, or null when it is absent or JSON null. */
    static String string(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    /** The field as a Boolean, or null when it is absent or JSON null. */
    static Boolean bool(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optBoolean(name);
    }
}
