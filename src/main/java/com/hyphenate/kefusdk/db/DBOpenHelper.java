/*
 * Holds one SQLiteOpenHelper for the whole process and, the first time the database file is
 * opened, creates its seven tables. Callers reach it only through getInstance, which builds the
 * helper once. closeDB closes the shared connection but keeps the instance, so a later getInstance
 * returns the same helper and reopens the file on demand.
 */
package com.hyphenate.kefusdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables that HDDBManager reads and writes.
 */
class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * File name and schema version handed to SQLiteOpenHelper; onCreate runs only while no file of
     * this name exists.
     */
    private static final String DATABASE_NAME = "kefusdk.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Lazily built singleton, guarded by the class lock that getInstance and closeDB share.
     */
    private static DBOpenHelper instance;

    private DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Takes the application context so the singleton never keeps the caller's context; once the
     * instance exists, the context passed on later calls is ignored.
     */
    static synchronized DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the open database; the next call for a database opens it again.
     */
    static synchronized void closeDB() {
        if (instance != null) {
            instance.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so inserting a second message with the same id fails unless the
        // insert asks to replace.
        db.execSQL("CREATE TABLE msg (id TEXT PRIMARY KEY, body TEXT, ext TEXT, contenttype TEXT, messagetype TEXT, "
                + "sserviceid TEXT, groupid INTEGER, groupseqid INTEGER, createtime INTEGER, sserviceseqid INTEGER, "
                + "tenantid INTEGER, islistener INTEGER, timestamp INTEGER, servermsg INTEGER, direct INTEGER, "
                + "agentchat INTEGER, fromuser TEXT, touser TEXT, status INTEGER, active INTEGER, participant TEXT, "
                + "fromusertype TEXT)");
        // No primary key here: nothing in the schema stops two rows with the same
        // serviceSessionId.
        db.execSQL("CREATE TABLE session (serviceSessionId TEXT, chatGroupId INTEGER, hasUnReadMessage INTEGER, "
                + "lastChatMessageId TEXT, userId TEXT, nicename TEXT, createDateTime INTEGER, lastMsgBody TEXT, "
                + "unReadMessageCount INTEGER, active INTEGER)");
        db.execSQL("CREATE TABLE category_tree (id INTEGER PRIMARY KEY, color INTEGER, createDateTime TEXT, "
                + "deleted INTEGER, description TEXT, lastUpdateDateTime TEXT, name TEXT, parentId INTEGER, "
                + "tenantId INTEGER, hasChildren INTEGER, rootName TEXT)");
        db.execSQL("CREATE TABLE usercustominfo (id TEXT PRIMARY KEY, category_hidden INTEGER, category_isupdate INTEGER)");
        db.execSQL("CREATE TABLE options (id TEXT PRIMARY KEY, tenantId INTEGER, optionName TEXT, optionValue TEXT, "
                + "createDateTime TEXT, lastUpdateDateTime TEXT)");
        db.execSQL("CREATE TABLE phrase (id INTEGER PRIMARY KEY, tenantid INTEGER, parentid INTEGER, agentuserid TEXT, "
                + "leaf INTEGER, deleted INTEGER, phrase TEXT, brief TEXT, seq INTEGER, createDateTime TEXT, "
                + "lastUpdateTime TEXT, children INTEGER)");
        db.execSQL("CREATE TABLE emojicon_info (id INTEGER PRIMARY KEY, tenantId INTEGER, icons_json TEXT, packages_json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
