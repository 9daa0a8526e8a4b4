/*
 * Open helpers that build the schema through the generated DaoMaster but take the schema version
 * from the caller. Creating tables runs DaoMaster.createAllTables and then DbHelper.initDb on the
 * same database, so initialization sees the new tables.
 */
package hr.fenmera.adeokds.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hr.fenmera.adeokds.dao.generated.DaoMaster;

public class DaoMasterHelper {

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DaoMaster.createAllTables(db, ifNotExists);
        DbHelper.initDb(db);
    }


    /**
     * Unlike the generated DevOpenHelper, an upgrade here does not drop tables; it hands both
     * version numbers to DbHelper.doMigration.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DbHelper.doMigration(db, oldVersion, newVersion);
        }
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
            super(context,name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passes ifNotExists as false, so plain CREATE TABLE statements are issued; onCreate
            // is only called for a database that does not exist yet.
            createAllTables(db, false);
        }
    }
}
