package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import cn.belbeno.paypos.activity.LauncherActivity;
import cn.belbeno.paypos.activity.LoginActivity;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginWhenNoUserIsStored() throws Exception {
        LauncherActivity splash = start(LauncherActivity.class);
        idle(2500);
        Intent next = shadow(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
