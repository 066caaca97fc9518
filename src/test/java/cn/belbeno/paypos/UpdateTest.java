/*
 * Checks the app's update paths. On the login screen, a newer version announced by the stub server
 * opens an offer dialog, and its confirm button downloads the package and starts an install
 * intent. A download that cannot be written must still close its progress dialog. Tapping the
 * version label must make Bugly run a manual upgrade check, which the test observes through
 * Beta.upgradeStateListener.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import cn.belbeno.paypos.activity.LoginActivity;

public class UpdateTest extends AppTestBase {

    @Test
    public void loginScreenOffersTheNewerVersionAndDownloadsIt() throws Exception {
        // The newer version is published before LoginActivity starts, because the offer appears on
        // start with no further action.
        stub("/stub/publish?appVer=4.2.4");
        LoginActivity login = start(LoginActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("检查到有新版本，请更新。", ((TextView) offer.findViewById(R.id.activity_exit_content)).getText().toString());
        offer.findViewById(R.id.activity_exit_exit).performClick();
        final Intent[] install = new Intent[1];
        // Started intents are taken one by one until one carries a MIME type; earlier ones without
        // a type are skipped. The array lets the lambda keep the match.
        await(() -> (install[0] = shadow(login).getNextStartedActivity()) != null && install[0].getType() != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // An APK is a zip archive, so the file behind the intent's data is opened as one. Its
        // README naming 4.2.4 shows that the offered version is the one downloaded.
        try (ZipFile apk = new ZipFile(install[0].getData().getPath());
             InputStream readme = apk.getInputStream(apk.getEntry("README.txt"))) {
            assertTrue(new Scanner(readme, "UTF-8").nextLine().contains("4.2.4"));
        }
    }

    @Test
    public void failedDownloadClosesTheProgressDialog() throws Exception {
        stub("/stub/publish?appVer=4.2.4");
        File apk = new File(Environment.getExternalStorageDirectory(), "sosopay.apk");
        // A directory at the package's path makes writing the file fail. mkdirs returns true only
        // if it created the directory.
        assertTrue(apk.mkdirs()); // the package cannot be written there
        try {
            start(LoginActivity.class);
            await(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.activity_exit_exit).performClick();
            // After confirming, the latest dialog must be the download's progress dialog.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            await(() -> !progress.isShowing());
        } finally {
            // Removes the empty directory so that later downloads can write the package.
            apk.delete();
        }
    }

    @Test
    public void tappingTheVersionAsksBuglyForAManualUpgradeCheck() throws Exception {
        final List<Boolean> checks = new ArrayList<>();
        // The listener is a static field, so this replaces whatever was set before for the rest of
        // the run.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override public void onUpgrading(boolean isManual) { checks.add(isManual); }
            @Override public void onUpgradeFailed(boolean isManual) { }
            @Override public void onUpgradeSuccess(boolean isManual) { }
            @Override public void onUpgradeNoVersion(boolean isManual) { }
            @Override public void onDownloadCompleted(boolean isManual) { }
        };
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.version_name_tv);
        // Checks that were not started by the tap report false; waiting for a true entry ignores
        // them.
        await(() -> checks.contains(true));
    }
}
