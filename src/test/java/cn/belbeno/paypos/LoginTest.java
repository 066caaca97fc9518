/*
 * Logs in against the stub gateway. A good login stores the user and pay channels and opens home,
 * and empty fields are refused with the app's own prompts. A wrong password shows the server's
 * message, and an unreachable gateway shows the app's error; neither failing case stores a user.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;


import cn.belbeno.paypos.activity.LoginActivity;

public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresUserAndChannelsAndOpensHome() throws Exception {
        MainActivity home = login("op01", "123456");
        assertEquals("op01", app.getDbHelper().getFirstUser().getLoginName());
        // The login brings two pay channels, and both are stored.
        assertEquals(2, app.getDbHelper().getAllPayChannels().size());
        assertEquals(true, text(home, R.id.welcome_title).contains("收银员一"));
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedWithTheAppsMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_btn);
        // This is read without await, because the empty-field check answers at once.
        assertEquals("请输入账号", toast());
        // It comes before the second tap on the same login button.
        noRecentTap();
        type(login, R.id.account_input, "op01");
        click(login, R.id.login_btn);
        assertEquals("请输入密码", toast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_input, "op01");
        type(login, R.id.password_input, "000000");
        click(login, R.id.login_btn);
        await(() -> "用户名或密码错误".equals(toast()));
        assertNull(app.getDbHelper().getFirstUser());
    }

    @Test
    public void loginWithTheGatewayOutOfReachSaysSo() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_input, "op01");
        type(login, R.id.password_input, "123456");
        // Connections go through a proxy that is not there, as when the network is down.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        // The proxy properties are JVM-wide, so they are cleared in finally; a failed await must
        // not route later tests' connections through the missing proxy.
        try {
            click(login, R.id.login_btn);
            await(() -> "服务异常，请重试".equals(toast()));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A login that never reached the gateway stores no user.
        assertNull(app.getDbHelper().getFirstUser());
    }
}
