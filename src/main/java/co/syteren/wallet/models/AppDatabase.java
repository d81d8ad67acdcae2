/*
 * One Room database, named wallet and holding the pincode table, shared by the whole process.
 */
package co.syteren.wallet.models;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The app's Room database. The activities query it on the main thread.
 */
@Database(entities = {PinCode.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract PinCodeDAO pinCodeDAO();

    // Synchronized so two threads can't both build the database. The application context is used
    // so the instance does not keep an activity alive. allowMainThreadQueries stops Room from
    // rejecting calls made on the main thread.
    public static synchronized AppDatabase getDB(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "wallet")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
