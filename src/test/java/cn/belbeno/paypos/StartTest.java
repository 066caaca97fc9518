/*
 * Checks where the splash leads with and without a stored user, and that a stored pay channel
 * keeps its icon resource id.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;


import cn.belbeno.paypos.activity.LauncherActivity;
import cn.belbeno.paypos.activity.LoginActivity;
import cn.belbeno.paypos.model.PayChannel;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginWhenNoUserIsStored() throws Exception {
        LauncherActivity splash = start(LauncherActivity.class);
        // 2500 ms of looper time lets the splash's delayed start run.
        idle(2500);
        Intent next = shadow(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashOpensHomeWithTheStoredUserAndChannels() throws Exception {
        login("op01", "123456");
        app.setUser(null); // a new start: nothing in memory, only what was stored
        LauncherActivity splash = start(LauncherActivity.class);
        idle(2500);
        MainActivity home = follow(splash, MainActivity.class);
        assertTrue(text(home, R.id.welcome_title).contains("收银员一"));
        // Both channels come from storage, since the in-memory user was dropped.
        assertEquals(2, app.getUser().getChannels().size());
    }

    @Test
    public void storedChannelKeepsItsIconResourceId() {
        PayChannel channel = new PayChannel();
        channel.setID("1");
        channel.setSORT_NO("1");
        channel.setRES_ID(R.drawable.ic_zfb_pay);
        app.getDbHelper().insertPayChannel(channel);
        // get(0) relies on this channel being the first the helper returns.
        assertEquals(R.drawable.ic_zfb_pay, app.getDbHelper().getAllPayChannels().get(0).getRES_ID());
    }
}
