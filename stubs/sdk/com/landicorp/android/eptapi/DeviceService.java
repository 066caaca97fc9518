// Stand-in for the Landi terminal SDK (device, not available here): device login and logout go to Log tag "StubPrinter".
package com.landicorp.android.eptapi;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class DeviceService {

    public static void login(Context context)
            throws RequestException, ServiceOccupiedException, ReloginException, UnsupportMultiProcess {
        // Never throws here; the SDK's login can fail with the declared exceptions.
        Log.i("StubPrinter", "DEVICE:login");
    }

    public static void logout() {
        Log.i("StubPrinter", "DEVICE:logout");
    }
}
