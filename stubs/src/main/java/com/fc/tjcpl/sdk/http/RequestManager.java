/* Stand-in for the TaoJin SDK's registry of requests in flight. */
package com.fc.tjcpl.sdk.http;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    /** URLs of the requests in flight. */
    public final Set<String> requests = Collections.synchronizedSet(new HashSet<>());

    public static RequestManager getInstance() {
        return INSTANCE;
    }
}
