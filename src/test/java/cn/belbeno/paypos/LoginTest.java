package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresUserAndChannelsAndOpensHome() throws Exception {
        MainActivity home = login("op01", "123456");
        assertEquals("op01", app.getDbHelper().getFirstUser().getLoginName());
        assertEquals(2, app.getDbHelper().getAllPayChannels().size());
        assertEquals(true, text(home, R.id.welcome_title).contains("收银员一"));
    }
}
