/* Stand-in for the XuanShang SDK's login state: the user's token, as the web page's login gives it. */
package lkxssdk.state;

import lkxssdk.log.LogUtil;

public class LoginState {
    private static final LoginState INSTANCE = new LoginState();

    public String token;
    public int reports;
    public int refreshes;

    public static LoginState getInstance() {
        return INSTANCE;
    }

    /** Records that the login was reported; nothing is sent. */
    public void report() {
        reports++;
        LogUtil.log("login reported");
    }

    /** Records that the user's state was refreshed; nothing is fetched. */
    public void refresh() {
        refreshes++;
        LogUtil.log("login refreshed");
    }
}
