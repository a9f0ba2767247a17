/* Stand-in for the XuanShang SDK's host listener. */
package com.callator.xuanshang.core.data.model;

public interface XSListener {
    void onShow();
}
