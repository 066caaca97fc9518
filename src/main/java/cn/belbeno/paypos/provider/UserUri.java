/*
 * Holds the collection URI matching DbProvider's user path; appending an id gives the single-row
 * form.
 */
package cn.belbeno.paypos.provider;

import android.net.Uri;

public class UserUri {
    public static final Uri contentUri = Uri.parse("content://com.sosopay.pospal.provider/user");
}
