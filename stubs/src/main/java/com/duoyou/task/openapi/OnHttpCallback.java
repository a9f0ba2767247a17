/* Stand-in for the DuoYou task SDK's http callback: the server's answer to a request. */
package com.duoyou.task.openapi;

import org.json.JSONArray;

public interface OnHttpCallback {
    void onSuccess(JSONArray result);

    void onFailure(String code, String info);
}
