/* Stand-in for the TaoJin SDK's API response: a JSON body's code and message. */
package com.fc.tjcpl.sdk.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public int code = -1;
    public String message;
    public String body;

    /** Reads {"code": int, "message": text}; a body that is no JSON object gives code -1. */
    public void parse(String body) {
        this.body = body;
        try {
            JSONObject json = new JSONObject(body);
            code = json.optInt("code", -1);
            message = json.optString("message", null);
        } catch (JSONException e) {
            code = -1;
            message = e.getMessage();
        }
    }
}
