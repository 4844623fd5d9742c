/*
 * Opens the app's SQLite database through ORMLite and owns its eight entity tables. On first
 * creation the framework calls onCreate, which creates each table if it is absent. When the stored
 * schema version is lower than DB_VERSION, onUpgrade drops all eight tables and calls onCreate
 * again, so every stored row is discarded on an upgrade. Each table getter builds its DAO from the
 * helper's connection source on first use and caches it in a field, so later calls on the same
 * helper return that same DAO.
 */
package com.quanorix.medical.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.database.tables.SettingsEntity;

import java.sql.SQLException;

/**
 * Database helper class 
 */
public final class DBHelper extends OrmLiteSqliteOpenHelper{

	// database name and version
	private static final String DB_NAME = "quanorix.db.gb";
	/**
	 * Raising this number makes the open helper run onUpgrade on the next open, which drops and
	 * rebuilds every table listed in onUpgrade.
	 */
	private static final int DB_VERSION = 105;
	
	// table fields for the DatabaseHelper
    private Dao<DataItemEntity, Integer> mDataItemTable;
    /**
     * Each DAO field stays null until its getter first succeeds; a failed createDao leaves it
     * null, so the next call tries again.
     */
    private Dao<ActionEntity, Integer> mActionTable;
    private Dao<PageEntity, Integer> mPagesTable;
    private Dao<PhotoEntity, Integer> mPhotosTable;
    private Dao<SettingsEntity, Integer> mSettingsTable;
    private Dao<PaymentsEntity, Integer> mPaymentsTable;
    private Dao<Bookmarks, Integer> mBookmarksTable;
    private Dao<BasicIssueEntity, Integer> mBasicIssueTable;


	public DBHelper(Context context) {
		// Passing null as the cursor factory gives SQLite's default cursors; the name picks the
		// database file and the version decides whether onCreate or onUpgrade runs.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // createTableIfNotExists lets onUpgrade reuse this method and skips tables that already
        // exist. An SQLException ends the sequence at the failing table and is only printed, so
        // tables later in the list are left uncreated and the helper still opens.
        try {
            TableUtils.createTableIfNotExists(connectionSource, DataItemEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ActionEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PageEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PhotoEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, Bookmarks.class);
            TableUtils.createTableIfNotExists(connectionSource, SettingsEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PaymentsEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, BasicIssueEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        // The true flag tells ORMLite to ignore errors such as a missing table, so a table absent
        // from an older schema does not abort the upgrade. All eight are dropped before onCreate
        // so each is rebuilt with the current entity columns.
        try {
            TableUtils.dropTable(connectionSource, DataItemEntity.class, true);
            TableUtils.dropTable(connectionSource, ActionEntity.class, true);
            TableUtils.dropTable(connectionSource, PageEntity.class, true);
            TableUtils.dropTable(connectionSource, PhotoEntity.class, true);
            TableUtils.dropTable(connectionSource, Bookmarks.class, true);
            TableUtils.dropTable(connectionSource, SettingsEntity.class, true);
            TableUtils.dropTable(connectionSource, PaymentsEntity.class, true);
            TableUtils.dropTable(connectionSource, BasicIssueEntity.class, true);

            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            // Unlike onCreate, a failure here is rethrown unchecked, so opening the database fails
            // instead of continuing with a partly dropped schema.
            throw new RuntimeException(e);
        }
	}

    /**
     * Returns a raw Dao, so callers get no compile-time check of key or entity type. If createDao
     * throws, the error is printed and null is returned; the log line runs only after a successful
     * create.
     */
    public Dao getDataItemTable() {
        if(mDataItemTable == null)
            try {
                mDataItemTable = DaoManager.createDao(getConnectionSource(), DataItemEntity.class);
                Log.i("mDataItemTable", mDataItemTable.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mDataItemTable;
    }

    /**
     * Same lazy create-and-cache pattern as getDataItemTable, returning null if createDao throws.
     */
    public Dao getActionTable() {
        if(mActionTable == null)
            try {
                mActionTable = DaoManager.createDao(getConnectionSource(), ActionEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mActionTable;
    }

    public Dao getPagesTable() {
        if(mPagesTable == null)
            try {
                mPagesTable = DaoManager.createDao(getConnectionSource(), PageEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mPagesTable;
    }

    public Dao getPhotoTable() {
        if(mPhotosTable == null)
            try {
                mPhotosTable = DaoManager.createDao(getConnectionSource(), PhotoEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mPhotosTable;
    }

    public Dao getSettingsTable(){
        if(mSettingsTable == null)
            try {
                mSettingsTable = DaoManager.createDao(getConnectionSource(), SettingsEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mSettingsTable;
    }

    public Dao getPaymentsTable(){
        if(mPaymentsTable == null)
            try {
                mPaymentsTable = DaoManager.createDao(getConnectionSource(), PaymentsEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mPaymentsTable;
    }

    public Dao getBookmarksTable(){
        if(mBookmarksTable == null)
            try {
                mBookmarksTable = DaoManager.createDao(getConnectionSource(), Bookmarks.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mBookmarksTable;
    }

    public Dao getBasicIssueTable(){
        if(mBasicIssueTable == null)
            try {
                mBasicIssueTable = DaoManager.createDao(getConnectionSource(), BasicIssueEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return mBasicIssueTable;
    }
}
