/*
 * Checks the home screen after login. Each tile opens its screen, the pre-auth tiles follow the
 * user's flag on every resume, one terminal type logs its device in and out with the lifecycle,
 * and back asks before leaving. nextScreen reads the started-screens queue once without waiting.
 * openHome returns the home screen's ActivityController, so a test can pause and resume it.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.CodePayActivity;
import cn.belbeno.paypos.activity.LoginActivity;
import cn.belbeno.paypos.activity.PreAuthActivity;
import cn.belbeno.paypos.activity.PreAuthOrdersActivity;
import cn.belbeno.paypos.activity.SettingActivity;
import cn.belbeno.paypos.activity.TradeQueryActivity;
import cn.belbeno.paypos.activity.TradeStatisticsActivity;
import cn.belbeno.paypos.activity.VerifyActivity;

public class HomeTest extends AppTestBase {

    @Test
    public void everyTileOpensItsScreen() throws Exception {
        MainActivity home = login("op01", "123456");
        assertEquals("欢迎回来，收银员一", text(home, R.id.welcome_title));
        // tiles and screens are parallel arrays, so entry i of one must match entry i of the
        // other; refund and pre-auth scan both open the scan screen.
        int[] tiles = {R.id.layout_codePay, R.id.layout_preAuth, R.id.layout_refund, R.id.layout_preAuth_scan,
                R.id.layout_query, R.id.layout_statistics, R.id.layout_prefundOrder, R.id.layout_verify, R.id.layout_setting};
        Class<?>[] screens = {CodePayActivity.class, PreAuthActivity.class, CaptureActivity.class, CaptureActivity.class,
                TradeQueryActivity.class, TradeStatisticsActivity.class, PreAuthOrdersActivity.class, VerifyActivity.class,
                SettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            // Each tile's screen is read before the next click, so the queue holds only the
            // intents from this tile.
            assertEquals(screens[i].getName(), nextScreen(home).getComponent().getClassName());
        }
    }

    @Test
    public void preAuthTilesFollowTheCompanyFlagOnEveryResume() throws Exception {
        ActivityController<MainActivity> home = openHome("op01", "123456"); // teType 5: device logged in on resume
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.layout_preAuth).getVisibility());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.layout_preAuth_scan).getVisibility());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.layout_prefundOrder).getVisibility());
        // Only the in-memory user changes, so the tiles hide only if the resume reads the flag
        // again.
        app.getUser().setPreAuth("0");
        home.pause().resume(); // device logged out and in again
        assertEquals(View.GONE, home.get().findViewById(R.id.layout_preAuth).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.layout_preAuth_scan).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.layout_prefundOrder).getVisibility());
    }

    @Test
    public void onlyALandiHomeLogsItsDeviceInOnResumeAndOutOnPause() throws Exception {
        openHome("op01", "123456").pause().resume(); // teType 5
        // The lines come in lifecycle order: setup's resume logs in, pause logs out, and the next
        // resume logs in again.
        assertEquals("DEVICE:login\nDEVICE:logout\nDEVICE:login\n", printed());
        ShadowLog.clear();
        // This is called before the second login's taps, as LoginTest does between two taps on the
        // login button.
        noRecentTap();
        openHome("op02", "654321").pause().resume(); // teType 2: Gprinter
        // The other terminal type prints nothing through the same pause and resume.
        assertEquals("", printed());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity home = login("op01", "123456");
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否退出程序？", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_left).performClick(); // 否
        // Declining only closes the dialog: the home screen stays and the stored user is kept.
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
        assertNotNull(app.getDbHelper().getFirstUser());
    }

    /** The next screen the activity started (permission requests carry no component). */
    private static Intent nextScreen(Activity from) {
        Intent next;
        while ((next = shadow(from).getNextStartedActivity()) != null && next.getComponent() == null) ;
        assertNotNull(next);
        return next;
    }

    /** Logs in like the base's login(), but keeps the home screen's lifecycle in hand. */
    private ActivityController<MainActivity> openHome(String account, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_input, account);
        type(login, R.id.password_input, password);
        click(login, R.id.login_btn);
        final Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals; intents without a component are consumed while waiting.
        await(() -> (next[0] = shadow(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // setup() runs create, start and resume, so the device login has already been printed when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }
}
