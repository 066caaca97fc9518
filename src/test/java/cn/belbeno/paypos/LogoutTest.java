/*
 * Leaves the app after login. Answering yes to the exit dialog logs the user out on the stub
 * server, clears the stored user and pay channels, and opens login. When the server refuses, a
 * second dialog offers to leave anyway, and leaving clears the same local data.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import cn.belbeno.paypos.activity.LoginActivity;

public class LogoutTest extends AppTestBase {

    @Test
    public void logoutTellsTheServerClearsTheStoreAndOpensLogin() throws Exception {
        MainActivity home = login("op01", "123456");
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // 是
        follow(home, LoginActivity.class);
        assertNull(app.getDbHelper().getFirstUser());
        assertTrue(app.getDbHelper().getAllPayChannels().isEmpty());
        // The stub's state lists its users, and op01's loginStatus must be back to 0.
        JSONArray users = new JSONObject(stub("/stub/state")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if ("op01".equals(users.getJSONObject(i).getString("loginName"))) {
                assertEquals(0, users.getJSONObject(i).getInt("loginStatus")); // was 1 after the login
            }
        }
    }

    @Test
    public void refusedLogoutOffersToLeaveAnyway() throws Exception {
        MainActivity home = login("op01", "123456");
        app.getUser().setUserId(99); // the server knows no such user
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The refusal comes back asynchronously, so the test waits until the latest dialog asks
        // whether to leave anyway.
        await(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()
                .equals("用户注销失败，是否继续退出程序？"));
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_right).performClick(); // 是
        follow(home, LoginActivity.class);
        // Leaving anyway clears the local store even though the server never logged the user out.
        assertNull(app.getDbHelper().getFirstUser());
        assertTrue(app.getDbHelper().getAllPayChannels().isEmpty());
    }
}
