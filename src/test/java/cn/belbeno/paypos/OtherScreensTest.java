/*
 * Starts each screen directly with its own intent and checks it alone. The notes page edits and
 * returns a note, and account settings show the logged-in user and open password reset. The
 * fullscreen page hides the system bars and opens login, and preferences simply open.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;


import cn.belbeno.paypos.activity.AccountSettingActivity;
import cn.belbeno.paypos.activity.LoginActivity;
import cn.belbeno.paypos.activity.NotesPageActivity;
import cn.belbeno.paypos.activity.PreferencesActivity;
import cn.belbeno.paypos.activity.ResetPasswordActivity;

/** Screens nothing in the app starts any more; another caller starts them with its own intent. */
public class OtherScreensTest extends AppTestBase {

    @Test
    public void notesPageReturnsTheTrimmedNote() {
        NotesPageActivity notes = start(new Intent(app, NotesPageActivity.class).putExtra("noteContext", "多放冰"),
                NotesPageActivity.class);
        // The noteContext extra fills the edit field, and note_clear empties it before the new
        // text is typed.
        assertEquals("多放冰", text(notes, R.id.note_edit));
        click(notes, R.id.note_clear);
        type(notes, R.id.note_edit, "  少糖  ");
        click(notes, R.id.btn_save);
        assertEquals(Activity.RESULT_OK, shadow(notes).getResultCode());
        // The note comes back trimmed, under the same noteContext key, with RESULT_OK.
        assertEquals("少糖", shadow(notes).getResultIntent().getStringExtra("noteContext"));
        assertTrue(notes.isFinishing());
    }

    @Test
    public void accountSettingsShowTheUserAndOpenPasswordReset() throws Exception {
        // The login gives account settings a stored user and merchant to show.
        login("op01", "123456");
        AccountSettingActivity account = start(AccountSettingActivity.class);
        assertEquals("演示商户", text(account, R.id.user_login_name));
        assertEquals("op01", text(account, R.id.user_name));
        click(account, R.id.password_layout);
        follow(account, ResetPasswordActivity.class);
    }

    @Test
    public void fullscreenPageHidesTheBarsAndOpensLogin() throws Exception {
        FullscreenActivity page = start(FullscreenActivity.class);
        // Advancing the looper 200 ms lets the page's hiding run before the flag is checked.
        idle(200);
        // Only the fullscreen bit of the view's system UI flags is tested.
        assertTrue((page.findViewById(R.id.fullscreen_content).getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        click(page, R.id.dummy_button);
        assertEquals(LoginActivity.class.getName(), shadow(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preferencesOpen() {
        assertFalse(start(PreferencesActivity.class).isFinishing());
    }
}
