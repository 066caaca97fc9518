/*
 * Keeps the local SQLite store for the user profile and the list of payment channels. Both tables
 * are created on first open and rebuilt from scratch whenever the schema version rises. Each table
 * gets insert, read-all and delete-all methods, and the user table also has a read-first method
 * and an update keyed on _id. The insert and delete methods close the database this helper hands
 * out, and the next getWritableDatabase or getReadableDatabase call reopens it. Rows are mapped to
 * User and PayChannel by column name, so the order of columns in a query does not matter.
 */
package cn.belbeno.paypos.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.User;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sosopay.db";
    /**
     * Android compares this number with the one stored in the database file. Raising it makes the
     * next open call onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 3;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isReadOnly()) {
            db = getWritableDatabase();
        }
        // IF NOT EXISTS lets onUpgrade call this method again after dropping, and it leaves an
        // existing table untouched. busi_type and charge_mode have TEXT affinity, so whole numbers
        // written into them are stored as text; the readers below call getInt, which converts
        // numeric text back.
        db.execSQL("CREATE TABLE IF NOT EXISTS user" + "("
                + "_id INTEGER PRIMARY KEY , "
                + "user_id INTEGER, " +
                "login_name TEXT, " +
                "login_pwd TEXT, " +
                "op_name TEXT, " +
                "login_time TEXT, " +
                "imei TEXT, " +
                "te_type INTEGER, " +
                "app_ver INTEGER, " +
                "user_type INTEGER, " +
                "user_state INTEGER, " +
                "code TEXT, " +
                "busi_name TEXT, " +
                "busi_type TEXT, " +
                "charge_mode TEXT, " +
                "amount_limit INTEGER, " +
                "refund_at_scene INTEGER, " +
                "time_limit INTEGER, " +
                "key TEXT," +
                "verify_key TEXT," +
                "refund_peroid TEXT," +
                "pre_auth TEXT," +
                "invoice TEXT," +
                "register_id TEXT," +
                "sku_get_url TEXT," +
                "pay_way TEXT, " +
                "auth_way TEXT, " +
                "scan_way TEXT, " +
                "price_change TEXT, " +
                "bluetooth_print TEXT, " +
                "verify_way TEXT" +")"

        );

        // Holds one row per payment channel; sort_no sets the order in which getAllPayChannels
        // returns rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_channel" + "("
                        + "_id INTEGER PRIMARY KEY , "
                        + "busi_id INTEGER, "
                        + "payment_name TEXT, "
                        + "payment_type TEXT, "
                        + "pay_channel_id INTEGER, "
                        + "sort_no INTEGER, "
                        + "res_id INTEGER"
                        +")"

        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Both tables are dropped whatever oldversion and newversion are, so every stored user and
        // channel row is lost on any version bump. onCreate then rebuilds the empty tables on the
        // same handle.
        db.execSQL("DROP TABLE IF EXISTS " + "user");
        db.execSQL("DROP TABLE IF EXISTS " + "pay_channel");
        onCreate(db);
    }

    //增加记录
    public void insertUser(User user) {
        // Writes a new user row with every column filled from the User. _id gets the same value as
        // user_id, so inserting a user whose id already has a row hits the primary key.
        // SQLiteDatabase.insert then returns -1 instead of throwing, and the existing row is kept;
        // updateUser is the way to change a stored user.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", user.getUserId());
        values.put("amount_limit", user.getAmountLimit());
        values.put("app_ver", user.getAppVer());
        values.put("busi_name", user.getBusiName());
        values.put("busi_type", user.getBusiType());
        values.put("charge_mode", user.getChargeMode());
        values.put("code", user.getCode());
        values.put("imei", user.getImei());
        values.put("key", user.getKey());
        values.put("login_name", user.getLoginName());
        values.put("login_pwd", user.getLoginPwd());
        values.put("login_time", user.getLoginTime());
        values.put("op_name", user.getOpName());
        values.put("refund_at_scene", user.getRefundAtScene());
        values.put("te_type", user.getTeType());
        values.put("time_limit", user.getTimeLimit());
        values.put("user_id", user.getUserId());
        values.put("user_state", user.getUserState());
        values.put("user_type", user.getUserType());
		values.put("pay_way", user.getPayWay());
		values.put("auth_way", user.getAuthWay());
		values.put("scan_way", user.getScanWay());
		values.put("verify_way", user.getVerifyWay());
		values.put("bluetooth_print", user.getBluetooth());
        values.put("verify_key", user.getVerifyKey());
        values.put("refund_peroid", user.getRefundPeroid());
        values.put("pre_auth", user.getPreAuth());
        values.put("price_change", user.getPriceChange());
        values.put("invoice", user.getInvoice());
        values.put("register_id", user.getRegisterId());
        values.put("sku_get_url", user.getSkuGetUrl());
        db.insert("user", null, values);
        db.close(); // 关闭数据库连接
    }

    //查询单个记录
    public User getFirstUser() {
        // Reads whichever user row SQLite yields first. The query has no ORDER BY, so when the
        // table holds more than one row, which one counts as first is up to SQLite.
        SQLiteDatabase db = this.getReadableDatabase();

        // Columns are looked up by name with getColumnIndex. A new column must therefore be listed
        // here, in the insert and update maps and in onCreate, along with a DATABASE_VERSION bump
        // so existing databases get it.
        Cursor cursor = db.query("user", new String[]{"_id","user_id","amount_limit","app_ver","busi_name","busi_type","charge_mode",
                "code", "code", "imei","key", "login_name", "login_pwd", "login_time", "op_name", "refund_at_scene",
                        "te_type", "time_limit", "user_state", "user_type","pay_way","auth_way","scan_way","verify_way",
                        "bluetooth_print","verify_key","refund_peroid","pre_auth","price_change","invoice","register_id","sku_get_url"},
                null, null, null, null, null, null);

        // On an empty table moveToFirst returns false, so the cursor is closed and null is
        // returned. Callers must treat null as no stored user.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // 保存相关信息
        User user = new User();
        // Both the primary key and user_id are copied. updateUser matches on the value set by
        // setId, and insertUser wrote user_id into _id, so for rows written by insertUser the two
        // values agree.
        user.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        user.setAmountLimit(cursor.getInt(cursor.getColumnIndex("amount_limit")));
        user.setAppVer(cursor.getInt(cursor.getColumnIndex("app_ver")));
        user.setBusiName(cursor.getString(cursor.getColumnIndex("busi_name")));
        // busi_type and charge_mode sit in TEXT columns but are read as int; text that is not a
        // number reads as 0.
        user.setBusiType(cursor.getInt(cursor.getColumnIndex("busi_type")));
        user.setChargeMode(cursor.getInt(cursor.getColumnIndex("charge_mode")));
        user.setCode(cursor.getString(cursor.getColumnIndex("code")));
        user.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        user.setKey(cursor.getString(cursor.getColumnIndex("key")));
        user.setLoginName(cursor.getString(cursor.getColumnIndex("login_name")));
        user.setLoginPwd(cursor.getString(cursor.getColumnIndex("login_pwd")));
        user.setLoginTime(cursor.getString(cursor.getColumnIndex("login_time")));
        user.setOpName(cursor.getString(cursor.getColumnIndex("op_name")));
        user.setRefundAtScene(cursor.getInt(cursor.getColumnIndex("refund_at_scene")));
        user.setTeType(cursor.getInt(cursor.getColumnIndex("te_type")));
        user.setTimeLimit(cursor.getInt(cursor.getColumnIndex("time_limit")));
        user.setUserState(cursor.getInt(cursor.getColumnIndex("user_state")));
        user.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
        user.setVerifyWay(cursor.getString(cursor.getColumnIndex("verify_way")));
		user.setPayWay(cursor.getString(cursor.getColumnIndex("pay_way")));
		user.setAuthWay(cursor.getString(cursor.getColumnIndex("auth_way")));
		user.setScanWay(cursor.getString(cursor.getColumnIndex("scan_way")));
		user.setBluetooth(cursor.getString(cursor.getColumnIndex("bluetooth_print")));
        user.setVerifyKey(cursor.getString(cursor.getColumnIndex("verify_key")));
        user.setRefundPeroid(cursor.getString(cursor.getColumnIndex("refund_peroid")));
        user.setPreAuth(cursor.getString(cursor.getColumnIndex("pre_auth")));
        user.setPriceChange(cursor.getString(cursor.getColumnIndex("price_change")));
        user.setInvoice(cursor.getString(cursor.getColumnIndex("invoice")));
        user.setRegisterId(cursor.getString(cursor.getColumnIndex("register_id")));
        user.setSkuGetUrl(cursor.getString(cursor.getColumnIndex("sku_get_url")));
        cursor.close();

        return user;
    }

    //查询多条记录
    public List<User> getAllUsers() {
       // Returns every user row in table order, or an empty list (never null) when the table is
       // empty. Each row is copied with the same column mapping as getFirstUser.
       List<User> userList = new ArrayList<User>();
        // Select All Query
        String selectQuery = "SELECT  * FROM user";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                user.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                user.setAmountLimit(cursor.getInt(cursor.getColumnIndex("amount_limit")));
                user.setAppVer(cursor.getInt(cursor.getColumnIndex("app_ver")));
                user.setBusiName(cursor.getString(cursor.getColumnIndex("busi_name")));
                user.setBusiType(cursor.getInt(cursor.getColumnIndex("busi_type")));
                user.setChargeMode(cursor.getInt(cursor.getColumnIndex("charge_mode")));
                user.setCode(cursor.getString(cursor.getColumnIndex("code")));
                user.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                user.setKey(cursor.getString(cursor.getColumnIndex("key")));
                user.setLoginName(cursor.getString(cursor.getColumnIndex("login_name")));
                user.setLoginPwd(cursor.getString(cursor.getColumnIndex("login_pwd")));
                user.setLoginTime(cursor.getString(cursor.getColumnIndex("login_time")));
                user.setOpName(cursor.getString(cursor.getColumnIndex("op_name")));
                user.setRefundAtScene(cursor.getInt(cursor.getColumnIndex("refund_at_scene")));
                user.setTeType(cursor.getInt(cursor.getColumnIndex("te_type")));
                user.setTimeLimit(cursor.getInt(cursor.getColumnIndex("time_limit")));
                user.setUserState(cursor.getInt(cursor.getColumnIndex("user_state")));
                user.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
                user.setVerifyWay(cursor.getString(cursor.getColumnIndex("verify_way")));
				user.setPayWay(cursor.getString(cursor.getColumnIndex("pay_way")));
				user.setAuthWay(cursor.getString(cursor.getColumnIndex("auth_way")));
				user.setScanWay(cursor.getString(cursor.getColumnIndex("scan_way")));
				user.setBluetooth(cursor.getString(cursor.getColumnIndex("bluetooth_print")));
                user.setVerifyKey(cursor.getString(cursor.getColumnIndex("verify_key")));
                user.setRefundPeroid(cursor.getString(cursor.getColumnIndex("refund_peroid")));
                user.setPreAuth(cursor.getString(cursor.getColumnIndex("pre_auth")));
                user.setPriceChange(cursor.getString(cursor.getColumnIndex("price_change")));
                user.setInvoice(cursor.getString(cursor.getColumnIndex("invoice")));
                user.setRegisterId(cursor.getString(cursor.getColumnIndex("register_id")));
                user.setSkuGetUrl(cursor.getString(cursor.getColumnIndex("sku_get_url")));
                userList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return user list
        return userList;
    }

    public int updateUser(User user) {
        // Overwrites every column except _id on the row whose _id equals user.getId(). It returns
        // the number of rows changed: 1 when that row exists, and 0 when it does not, in which
        // case nothing is inserted. A User built by hand therefore needs setId before this call.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("amount_limit", user.getAmountLimit());
        values.put("app_ver", user.getAppVer());
        values.put("busi_name", user.getBusiName());
        values.put("busi_type", user.getBusiType());
        values.put("charge_mode", user.getChargeMode());
        values.put("code", user.getCode());
        values.put("imei", user.getImei());
        values.put("key", user.getKey());
        values.put("login_name", user.getLoginName());
        values.put("login_pwd", user.getLoginPwd());
        values.put("login_time", user.getLoginTime());
        values.put("op_name", user.getOpName());
        values.put("refund_at_scene", user.getRefundAtScene());
        values.put("te_type", user.getTeType());
        values.put("time_limit", user.getTimeLimit());
        values.put("user_state", user.getUserState());
        values.put("user_type", user.getUserType());
        // user_id is rewritten as well, so after this call it can differ from _id, which stays
        // fixed.
        values.put("user_id", user.getUserId());
        values.put("pay_way", user.getPayWay());
        values.put("auth_way", user.getAuthWay());
        values.put("scan_way", user.getScanWay());
        values.put("verify_way", user.getVerifyWay());
        values.put("bluetooth_print", user.getBluetooth());
        values.put("verify_key", user.getVerifyKey());
        values.put("refund_peroid", user.getRefundPeroid());
        values.put("pre_auth", user.getPreAuth());
        values.put("price_change", user.getPriceChange());
        values.put("invoice", user.getInvoice());
        values.put("register_id", user.getRegisterId());
        values.put("sku_get_url", user.getSkuGetUrl());

        // updating row
        return db.update("user", values, "_id = ?",
                new String[]{String.valueOf(user.getId())});
    }

    //删除所有记录
    public void deleteAllUsers()
    {
        // A null where clause deletes every row in the user table. The table itself stays, so
        // insertUser can run again without recreating it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("user", null, null);
        db.close(); // 关闭数据库 释放资源
    }


    //增加记录
    public void insertPayChannel(PayChannel payChannel) {
        // Writes one channel row whose _id comes from getID. A repeated id hits the primary key,
        // insert returns -1, and the stored row is left as it was; calling deleteAllPayChannels
        // before reloading avoids that.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", payChannel.getID());
        values.put("busi_id", payChannel.getBUSI_ID());

        values.put("pay_channel_id", payChannel.getPAY_CHANNEL_ID());
        values.put("payment_name", payChannel.getPAYMENT_NAME());
        values.put("payment_type", payChannel.getPAYMENT_TYPE());
        values.put("sort_no", payChannel.getSORT_NO());
        // Integer.valueOf accepts an int or a numeric string. A string that is not a number throws
        // NumberFormatException here, before anything is inserted.
        values.put("res_id", Integer.valueOf(payChannel.getRES_ID()));
        db.insert("pay_channel", null, values);
        db.close(); // 关闭数据库连接
    }

    //查询多条记录
    public List<PayChannel> getAllPayChannels() {
        // Returns all channel rows ordered by sort_no, or an empty list when none are stored.
        List<PayChannel> payChannelList = new ArrayList<PayChannel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM pay_channel order by sort_no ASC";

        // sort_no has INTEGER affinity, so numeric values sort as numbers: 2 comes before 10,
        // whereas text sorting would put "10" first.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PayChannel payChannel = new PayChannel();
                // Integer columns are read back with getString, which yields their decimal text,
                // so 7 becomes "7"; only res_id comes back as an int.
                payChannel.setID(cursor.getString(cursor.getColumnIndex("_id")));
                payChannel.setBUSI_ID(cursor.getString(cursor.getColumnIndex("busi_id")));
                payChannel.setPAY_CHANNEL_ID(cursor.getString(cursor.getColumnIndex("pay_channel_id")));
                payChannel.setPAYMENT_NAME(cursor.getString(cursor.getColumnIndex("payment_name")));
                payChannel.setPAYMENT_TYPE(cursor.getString(cursor.getColumnIndex("payment_type")));
                payChannel.setSORT_NO(cursor.getString(cursor.getColumnIndex("sort_no")));
                payChannel.setRES_ID(cursor.getInt(cursor.getColumnIndex("res_id")));

                payChannelList.add(payChannel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return pay channel list
        return payChannelList;
    }

    //删除所有记录
    public void deleteAllPayChannels()
    {
        // Removes every channel row but keeps the table, ready for a fresh set of insertPayChannel
        // calls.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("pay_channel", null, null);
        db.close(); // 关闭数据库 释放资源
    }

}
