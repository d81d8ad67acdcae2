/*
 * Declares Room operations on the pincode table: read all rows, read rows whose userId is in a
 * list or equals one value, insert several rows at once, and delete one row.
 */
package co.syteren.wallet.models;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface PinCodeDAO {
    @Query("SELECT * FROM pincode")
    List<PinCode> getAll();

    @Query("SELECT * FROM pincode WHERE userId IN (:userIds)")
    List<PinCode> loadAllByIds(String[] userIds);

    @Query("SELECT * FROM pincode WHERE userId = :userId")
    List<PinCode> findByUserId(String userId);

    @Insert
    void insertAll(PinCode... pinCodes);

    @Delete
    void delete(PinCode pinCode);

}
