/*
 * Wraps one SQLite database for the interpreter: open creates or opens a file, the write and table
 * methods return 0 on success or a string-resource error id, and the query methods return a Cursor
 * or null. An exception's message is kept in errorMessage until getError reads and clears it, so
 * callers check the returned code or null and then fetch the text.
 */
package com.velritix.basiccore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public final class DatabaseWrapper
{
    private SQLiteDatabase db = null;
    private String errorMessage = null;


    DatabaseWrapper() {
        db = null;
        errorMessage = null;
    }

    public static boolean isCursorOpen(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }


    private boolean isOpen() {
        return this.db != null;
    }

    /**
     * A second open is refused while a database is held, so close must run first; the path goes
     * through FileHelper.normalizePath before the file is opened or created.
     */
    public final int open(String str) {
        String path = FileHelper.normalizePath(str);
        this.errorMessage = null;
        if (isOpen()) {
            return R.string.ERR_FILEALREADYOPEN;
        }
        File file = new File(path);
        try {
            this.db = SQLiteDatabase.openOrCreateDatabase(file, null);
            return 0;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return R.string.ERR_SQLOPEN;
        }
    }

    /**
     * With no open database the call throws, and the catch turns that into the same error code and
     * message as an SQL failure; insert, delete and update behave alike here.
     */
    public final int insert(String str, ContentValues contentValues) {
        int i = 0;
        try {
            this.db.insertOrThrow(str, null, contentValues);
            return i;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return R.string.ERR_SQLINSERT;
        }
    }

    public final int delete(String str, String str2) {
        int i = 0;
        try {
            this.db.delete(str, str2, null);
            return i;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return R.string.ERR_SQLDELETE;
        }
    }

    public final int update(String str, String str2, ContentValues contentValues) {
        int i = 0;
        try {
            this.db.update(str, contentValues, str2, null);
            return i;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return R.string.ERR_SQLINSERT;
        }
    }

    /**
     * Each listed name becomes a TEXT column after an auto-increment _id: for table t and names a,
     * b the statement is CREATE TABLE t ( _id INTEGER PRIMARY KEY AUTOINCREMENT , a TEXT , b TEXT
     * ). An empty list returns an error without touching the database.
     */
    public final int createTable(String str, ArrayList list) {
        if (list.size() <= 0) {
            return R.string.ERR_SQLNOCOLUMNNAMES;
        }
        String str2 = new String("CREATE TABLE " + str + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            str2 = str2 + " , " + ((String) list.get(i)) + " TEXT";
        }
        return execute(str2 + " )");
    }

    /**
     * Arguments are table, selection, order-by and column list; null comes back both when nothing
     * is open and on failure, and only a failure leaves a message for getError.
     */
    public final Cursor query(String str, String str2, String str3, String[] strArr) {
        if (!isOpen()) {
            return null;
        }
        try {
            return this.db.query(str, strArr, str2, null, null, null, str3);
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return null;
        }
    }

    /**
     * Reading clears the message, so a second call returns null until another failure.
     */
    public final String getError() {
        String str = this.errorMessage;
        this.errorMessage = null;
        return str;
    }

    /**
     * db is cleared only when closing succeeds; after a failed close the handle stays, and open
     * still reports a file as already open.
     */
    public final int close() {
        try {
            if (this.db != null) {
                this.db.close();
            }
            this.db = null;
            return 0;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return R.string.ERR_SQLCLOSE;
        }
    }

    public final int execute(String str) {
        if (!isOpen()) {
            return R.string.ERR_SQLNOTOPEN;
        }
        try {
            this.db.execSQL(str);
            return 0;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return R.string.ERR_SQLEXEC;
        }
    }

    public final Cursor rawQuery(String str) {
        if (!isOpen()) {
            return null;
        }
        try {
            return this.db.rawQuery(str, null);
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return null;
        }
    }
}
