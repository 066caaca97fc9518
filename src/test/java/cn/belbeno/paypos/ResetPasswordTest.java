/*
 * Tests the password change reached from settings. A successful change ends in a logout, and the
 * same account must then log in with the new password. Empty fields are refused with a message put
 * into the field's hint. Every test reaches the form through openReset, by the taps a user makes.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import cn.belbeno.paypos.activity.LoginActivity;
import cn.belbeno.paypos.activity.ResetPasswordActivity;
import cn.belbeno.paypos.activity.SettingActivity;

public class ResetPasswordTest extends AppTestBase {

    @Test
    public void newPasswordIsSetAndWorksAtTheNextLogin() throws Exception {
        ResetPasswordActivity reset = openReset();
        type(reset, R.id.current_password_edit, "123456");
        type(reset, R.id.new_password_edit, "abc789");
        type(reset, R.id.confirm_password_edit, "abc789");
        click(reset, R.id.confirm_password_btn);
        // The success toast follows the server's answer, so it is awaited before the dialog is
        // touched.
        await(() -> "密码修改成功".equals(toast()));
        // the notice's only button logs out (BottomDialogs)
        ShadowDialog.getLatestDialog().findViewById(R.id.return_btn).performClick();
        LoginActivity login = follow(reset, LoginActivity.class);
        noRecentTap();
        type(login, R.id.account_input, "op01");
        type(login, R.id.password_input, "abc789");
        click(login, R.id.login_btn);
        // Reaching MainActivity shows the new password was stored; the old password is not tried.
        follow(login, MainActivity.class);
    }

    @Test
    public void emptyOrUnconfirmedNewPasswordIsRefusedWithTheAppsMessage() throws Exception {
        ResetPasswordActivity reset = openReset();
        type(reset, R.id.current_password_edit, "123456");
        click(reset, R.id.confirm_password_btn);
        // The app reports the empty field by setting this hint, not by a toast, so the hint text
        // is what is compared.
        assertEquals("新密码不能为空", ((TextView) reset.findViewById(R.id.new_password_edit)).getHint().toString());
        // Once the new password is filled, the check moves on to the confirmation field.
        type(reset, R.id.new_password_edit, "abc789");
        click(reset, R.id.confirm_password_btn);
        assertEquals("确认密码不能为空", ((TextView) reset.findViewById(R.id.confirm_password_edit)).getHint().toString());
    }

    /** Home, the settings tile, then the password row, as the user goes. */
    private ResetPasswordActivity openReset() throws Exception {
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_setting);
        SettingActivity settings = follow(home, SettingActivity.class);
        click(settings, R.id.password_layout);
        return follow(settings, ResetPasswordActivity.class);
    }
}
