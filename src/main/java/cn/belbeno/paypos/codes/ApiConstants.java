/*
 * Holds the HTTP method for requests and a connectivity check that warns the user.
 */
package cn.belbeno.paypos.codes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ApiConstants {
    /**
     * HTTP method passed to NetworkHelper.requestInBackground.
     */
    public static final String REQUEST_TYPE = "POST";

    /**
     * Returns whether a network is connected; when not, tells the user with a Toast.
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as
        // unavailable. The call needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        return false;
    }
}
