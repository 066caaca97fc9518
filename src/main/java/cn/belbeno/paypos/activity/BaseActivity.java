/*
 * Shared base for the app's screens. onCreate registers each instance in ActivityStack and makes
 * the system bars translucent; onDestroy removes the instance and drops pending delayed work.
 * getUser resolves the current user from the application object, then from the first stored
 * database user, and otherwise sends the user to LoginActivity. Subclasses assign toolbar and
 * toolbarTitle in their onCreate and override initActionBar, which onCreateOptionsMenu calls.
 * loginDevice and logoutDevice wrap the DeviceService session and track its state in loggedIn.
 */
package cn.belbeno.paypos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.util.ActivityStack;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.provider.DbHelper;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class BaseActivity extends AppCompatActivity {
    public Context appContext;
    public DbHelper dbHelper;
    private KApplication app;
    /**
     * Created along with the activity on the main thread, so work posted through runDelayed runs
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set true only after DeviceService.login returns without throwing; cleared at the start of
     * each attempt and on logout.
     */
    private boolean loggedIn = false;
    Toolbar toolbar;
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        app = (KApplication) getApplication();
        dbHelper = new DbHelper(BaseActivity.this);
        ActivityStack.getInstance().push(this);
        // Translucent status and navigation flags are only applied from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        // Drops what runDelayed still holds, such as a pending device login retry.
        handler.removeCallbacksAndMessages(null);
    }

    public void ensureLoggedIn() {
        // The application-wide user is cached, so the database is read only when that user is
        // null. With no stored user, the login screen is started and this screen finished, and
        // getUser then returns null.
        if (app.getUser() == null) {
            User user = dbHelper.getFirstUser();
            if (user == null) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                app.setUser(user);
            }
        }
    }

    public void setUser(User user) {
        app.setUser(user);
    }

    public User getUser() {
        ensureLoggedIn();
        return app.getUser();
    }

    public DbHelper getDbHelper() {
        // Returns the application's helper, not the dbHelper field created per screen in onCreate.
        return app.getDbHelper();
    }

    public void initActionBar() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        // toolbar is only non-null once a subclass has assigned it, so screens without one fall
        // back to the default menu handling.
        if (toolbar != null) {
            initActionBar();
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            // Up navigation: with no declared parent the screen just finishes. If the parent must
            // be recreated in a new task, a back stack is built for it. Otherwise the parent is
            // brought forward and screens above it are cleared.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                finish();
            } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void runDelayed(Runnable r, int delay) {
        handler.postDelayed(r, delay);
    }

    public void loginDevice() {
        try {
            // Reset first so that any failed attempt leaves loggedIn false.
            loggedIn = false;
            DeviceService.login(this);
            loggedIn = true;
        } catch (RequestException e) {
            // A RequestException is retried every 300 ms with no limit until the screen is
            // destroyed. Other login failures are only logged and not retried.
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    loginDevice();
                }
            }, 300);
            e.printStackTrace();
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess unsupportMultiProcess) {
            unsupportMultiProcess.printStackTrace();
        }
    }

    public void logoutDevice() {
        DeviceService.logout();
        loggedIn = false;
    }

}
