/*
 * Uses the user content provider through a ContentResolver, the way another app would. The first
 * test inserts rows whose returned URIs carry the given _id, then queries, updates and deletes by
 * collection or single-row URI, and checks that the app's own database helper sees the change. The
 * second test shows that a single-row URI still limits an update or delete to that row even when
 * the selection uses "or".
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

public class UserProviderTest extends AppTestBase {

    /**
     * The authority must match the one the provider is registered under, or the resolver finds no
     * provider.
     */
    private static final Uri USERS = Uri.parse("content://com.sosopay.pospal.provider/user");

    @Test
    public void otherAppsQueryInsertUpdateAndDeleteUsers() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The returned URI ends in the inserted _id.
        assertEquals(Uri.parse(USERS + "/7"), resolver.insert(USERS, user(7, "op07")));
        assertEquals(Uri.parse(USERS + "/8"), resolver.insert(USERS, user(8, "op08")));
        assertEquals("op07,op08", loginNames(resolver.query(USERS, null, null, null, null)));

        ContentValues rename = new ContentValues();
        rename.put("login_name", "op07b");
        assertEquals(1, resolver.update(Uri.parse(USERS + "/7"), rename, null, null));
        assertEquals("op07b", loginNames(resolver.query(Uri.parse(USERS + "/7"), null, null, null, null)));
        // The provider writes the same database the app reads through getDbHelper.
        assertEquals("op07b", app.getDbHelper().getFirstUser().getLoginName()); // the app sees it too

        assertEquals(1, resolver.delete(Uri.parse(USERS + "/7"), null, null));
        assertEquals("op08", loginNames(resolver.query(USERS, null, null, null, null)));
    }

    @Test
    public void aSingleUsersUriKeepsASelectionWithOrToThatUser() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        resolver.insert(USERS, user(7, "op07"));
        resolver.insert(USERS, user(8, "op08"));
        String[] either = {"op07", "op08"};
        ContentValues rename = new ContentValues();
        rename.put("op_name", "收银员");
        // Alone, the selection matches both rows; the count of 1 shows that the /7 id still
        // confines it.
        assertEquals(1, resolver.update(Uri.parse(USERS + "/7"), rename, "login_name=? or login_name=?", either));
        assertEquals(1, resolver.delete(Uri.parse(USERS + "/7"), "login_name=? or login_name=?", either));
        Cursor left = resolver.query(USERS, null, null, null, null);
        assertTrue(left.moveToFirst());
        assertEquals("op08", left.getString(left.getColumnIndex("login_name")));
        // A null op_name on row 8 proves the update never reached it, and a single remaining row
        // proves the delete took only row 7.
        assertNull(left.getString(left.getColumnIndex("op_name")));
        left.close();
    }

    private static ContentValues user(int id, String loginName) {
        ContentValues v = new ContentValues();
        // _id and user_id get the same value, and insert builds its returned URI from _id.
        v.put("_id", id);
        v.put("user_id", id);
        v.put("login_name", loginName);
        return v;
    }

    private static String loginNames(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex("login_name")));
        // The helper closes the cursor, so a query can be passed to it inline.
        c.close();
        return sb.toString();
    }
}
