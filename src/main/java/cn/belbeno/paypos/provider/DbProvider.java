/*
 * Exposes the user table to other components through Android's ContentProvider interface, for a
 * collection URI and for a single-row URI ending in a numeric id. One writable SQLiteDatabase,
 * opened from a DbHelper in onCreate, serves every call, and the platform runs onCreate before any
 * other method. Deletes, inserts and updates notify observers through the ContentResolver, and
 * query cursors register for those notifications on the URI they were read from. The pay_channel
 * table cannot be reached here.
 */
package cn.belbeno.paypos.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DbProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;

    private static final int USERS = 0;
    private static final int USER_ID = 1;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches only a numeric segment, so a path like user/abc matches nothing
        // and every method then throws.
        uriMatcher.addURI("com.sosopay.pospal.provider", "user", USERS);
        uriMatcher.addURI("com.sosopay.pospal.provider", "user/#", USER_ID);
    }

    private SQLiteDatabase database;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            case USERS: {
                count = database.delete("user", selection,
                        selectionArgs);
                break;
            }

            case USER_ID: {
                String segment = uri.getLastPathSegment();
                // The id from the URI is ANDed with the caller's selection, which is wrapped in
                // parentheses so that an OR inside it cannot reach other rows. For example,
                // selection "a=1 or b=2" on user/5 becomes "_id=5 and (a=1 or b=2)".
                if (TextUtils.isEmpty(selection)) {
                    count = database.delete("user",
                            "_id=" + segment, null);
                } else {
                    count = database.delete("user",
                            "_id=" + segment + " and (" + selection + ")",
                            selectionArgs);

                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the given URI are notified even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case USERS:
                // Uses a dir type for the whole collection and an item type for one row, following
                // the ContentResolver MIME conventions.
                type = "vnd.android.cursor.dir/vnd.pospal.user";
                break;

            case USER_ID:
                type = "vnd.android.cursor.item/vnd.pospal.user";
                break;
            default:
                throw new IllegalArgumentException("Unsupported\tURI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri contentUri = uri;
        long itemId;
        switch (uriMatcher.match(uri)) {
            case USERS:
                itemId = database.insert("user", null, values);
                // SQLiteDatabase.insert returns -1 on failure; in that case no notification is
                // sent and the incoming URI is returned unchanged instead of a row URI.
                if (itemId > 0) {
                    // The row URI is UserUri.contentUri with the new rowid appended, so rowid 12
                    // gives the collection URI followed by /12.
                    contentUri = ContentUris.withAppendedId(UserUri.contentUri,
                            itemId);
                    getContext().getContentResolver()
                            .notifyChange(contentUri, null);
                }
                break;
            default:
                // Only the collection URI accepts inserts; a single-row URI such as user/5 also
                // ends up here.
                throw new SQLException("Failed to insert row into " + uri);
        }
        return contentUri;
    }

    @Override
    public boolean onCreate() {
        DbHelper dbHelper = new DbHelper(getContext());
        // Opening the database here means schema creation or upgrade runs when the provider
        // starts, not on the first query.
        database = dbHelper.getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;

        switch (uriMatcher.match(uri)) {
            case USERS:
                break;
            case USER_ID:
                // SQLiteQueryBuilder ANDs this fragment with the caller's selection when both are
                // present.
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        qb.setTables("user");

        // When no sort order is given, rows come back by ascending _id.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id ASC";
        } else {
            orderBy = sortOrder;
        }

        Cursor cursor = qb.query(database, projection, selection, selectionArgs, null,
                null, orderBy);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            case USERS: // We are updating all users
                count = database.update("user", values, selection,
                        selectionArgs);
                break;
            case USER_ID: // We are updating a single user
                String userId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = database.update("user", values,
                            "_id=" + userId, null);
                } else {
                    count = database.update("user", values,
                            "_id=" + userId + " and (" + selection + ")",
                            selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
