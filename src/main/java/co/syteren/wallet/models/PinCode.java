/*
 * A Room entity for the pincode table; each row pairs a user id with a PIN code.
 */
package co.syteren.wallet.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One PIN of one user, a row of the pincode table.
 */
@Entity(tableName = "pincode")
public class PinCode {
    /**
     * Zero until Room inserts the row and assigns the next id; setId lets Room fill it when
     * reading rows back.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String userId;
    private String code;

    public PinCode(String userId, String code) {
        this.userId = userId;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getCode() {
        return code;
    }
}
