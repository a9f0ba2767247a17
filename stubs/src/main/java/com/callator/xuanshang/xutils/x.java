/* Stand-in for the XuanShang SDK's HTTP utility: its settings. */
package com.callator.xuanshang.xutils;

import android.app.Application;

import javax.net.ssl.HostnameVerifier;

public final class x {
    private x() {
    }

    public static class Ext {
        public static Application app;
        public static boolean debug;
        public static HostnameVerifier hostnameVerifier;

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }

        public static void setDefaultHostnameVerifier(HostnameVerifier verifier) {
            hostnameVerifier = verifier;
        }
    }
}
