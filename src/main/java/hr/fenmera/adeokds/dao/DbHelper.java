/*
 * Migration and initialization hooks, called by DaoMasterHelper on upgrade and after table
 * creation.
 */
package hr.fenmera.adeokds.dao;

import android.database.sqlite.SQLiteDatabase;

public class DbHelper {
    public static void doMigration(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static void initDb(SQLiteDatabase db) {

    }
}
