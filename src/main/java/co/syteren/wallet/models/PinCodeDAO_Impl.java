/*
 * Implements PinCodeDAO over a RoomDatabase. The constructor prepares an insertion adapter and a
 * deletion adapter that bind PinCode fields to statements, and insertAll and delete run them
 * inside a transaction. Each of the three queries acquires a RoomSQLiteQuery, binds its arguments,
 * and maps every cursor row into a new PinCode. Columns are found by the names id, userId and
 * code, so a result missing any of them makes getColumnIndexOrThrow throw.
 */
package co.syteren.wallet.models;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PinCodeDAO_Impl implements PinCodeDAO {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfPinCode;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPinCode;

  public PinCodeDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPinCode = new EntityInsertionAdapter<PinCode>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) inserts an id of 0 as NULL, so if id is an integer primary key SQLite
        // assigns a fresh one. OR ABORT makes a constraint conflict fail the statement with an
        // exception.
        return "INSERT OR ABORT INTO `pincode`(`id`,`userId`,`code`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PinCode value) {
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
      }
    };
    // Matches rows by id alone, so a PinCode whose id is still 0 deletes nothing unless some row
    // has id 0.
    this.__deletionAdapterOfPinCode = new EntityDeletionOrUpdateAdapter<PinCode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pincode` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PinCode value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertAll(PinCode... pinCodes) {
    // The whole batch runs in one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every row back. endTransaction sits in finally so the
    // transaction is always closed.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPinCode.insert(pinCodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PinCode pinCode) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPinCode.handle(pinCode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PinCode> getAll() {
    final String _sql = "SELECT * FROM pincode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      // The list is presized from getCount. Each PinCode is built from userId and code, and its id
      // is set afterwards because the constructor takes only those two.
      final List<PinCode> _result = new ArrayList<PinCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PinCode _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item = new PinCode(_tmpUserId,_tmpCode);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the acquired statement released in finally, so both happen even
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PinCode> loadAllByIds(String[] userIds) {
    // Builds the IN list with one placeholder per element. For three ids the SQL becomes "... IN
    // (?,?,?)", with the values bound at positions 1 to 3. An empty array yields "IN ()" with no
    // arguments.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM pincode WHERE userId IN (");
    final int _inputSize = userIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : userIds) {
      // Null elements are bound as NULL, which an SQL IN list never matches.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final List<PinCode> _result = new ArrayList<PinCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PinCode _item_1;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item_1 = new PinCode(_tmpUserId,_tmpCode);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PinCode> findByUserId(String userId) {
    final String _sql = "SELECT * FROM pincode WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId is bound as NULL, and userId = NULL is never true in SQL, so the query returns
    // an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final List<PinCode> _result = new ArrayList<PinCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PinCode _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item = new PinCode(_tmpUserId,_tmpCode);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
