/* Stand-in for the XuanShang SDK's JS bridge: the page's link back to its fragment. */
package lkxssdk.web;

import com.callator.xuanshang.core.ui.XSFragment;

public class WebBridge {
    public final XSFragment fragment;

    public WebBridge(XSFragment fragment) {
        this.fragment = fragment;
    }
}
