/*
 * Room's concrete database for AppDatabase. createOpenHelper wires a RoomOpenHelper delegate that
 * creates the pincode and master tables and checks on open that the stored identity hash matches
 * the one passed here. After migrations, the same delegate validates the pincode columns.
 * pinCodeDAO lazily builds one PinCodeDAO_Impl, and clearAllTables empties pincode.
 */
package co.syteren.wallet.models;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of AppDatabase, in the form Room generates: it creates the pincode table,
 * checks the schema's identity hash on open and hands out the DAO.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile lets the unlocked first check in pinCodeDAO see a DAO built by another thread.
   */
  private volatile PinCodeDAO _pinCodeDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and matches version = 1 on AppDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pincode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `code` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single master row holds the schema hash that Room compares on each open; INSERT OR
        // REPLACE rewrites that row rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b6e6fd44cb166a1c5af2b3be444c92e0\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `pincode`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts, and the registered callbacks
        // run last, once the database is ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: id as a non-null INTEGER primary key at position 1, userId and code as
        // nullable TEXT, and no foreign keys or indices. Any difference from the table read from
        // disk throws, and the database does not open.
        final HashMap<String, TableInfo.Column> _columnsPincode = new HashMap<String, TableInfo.Column>(3);
        _columnsPincode.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPincode.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsPincode.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPincode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPincode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPincode = new TableInfo("pincode", _columnsPincode, _foreignKeysPincode, _indicesPincode);
        final TableInfo _existingPincode = TableInfo.read(_db, "pincode");
        if (! _infoPincode.equals(_existingPincode)) {
          throw new IllegalStateException("Migration didn't properly handle pincode(co.syteren.wallet.models.PinCode).\n"
                  + " Expected:\n" + _infoPincode + "\n"
                  + " Found:\n" + _existingPincode);
        }
      }
    }, "b6e6fd44cb166a1c5af2b3be444c92e0", "b6e6fd44cb166a1c5af2b3be444c92e0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory builds the SQLite helper that runs the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the pincode table is watched for changes.
    return new InvalidationTracker(this, "pincode");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The delete runs in a transaction. The finally block ends the transaction even on failure,
    // then checkpoints the log and VACUUMs to reclaim space. VACUUM is skipped while a transaction
    // is still open, since SQLite refuses it there.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pincode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PinCodeDAO pinCodeDAO() {
    // Double-checked: the common path returns without locking, and the second check under the lock
    // keeps two threads from each making a DAO.
    if (_pinCodeDAO != null) {
      return _pinCodeDAO;
    } else {
      synchronized(this) {
        if(_pinCodeDAO == null) {
          _pinCodeDAO = new PinCodeDAO_Impl(this);
        }
        return _pinCodeDAO;
      }
    }
  }
}
