/* Stand-in for the XuanShang SDK's back listener: told when the web page has no history left. */
package com.callator.xuanshang.core.data.model;

public interface XSBackPressListener {
    void onBackPressed();
}
