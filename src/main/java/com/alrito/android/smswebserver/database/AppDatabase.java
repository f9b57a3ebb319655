/*
 * Room database holding the SMS table, with Date columns stored through DateConverter. getInstance
 * builds one instance on first use and hands the same one to every later caller.
 */
package com.alrito.android.smswebserver.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.util.Log;

import com.alrito.android.smswebserver.models.SMS;

@Database(entities = {SMS.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    private static final String TAG = AppDatabase.class.getSimpleName();
    private static final Object LOCK = new Object();
    private static final String DATABASE_NAME = "smswebserver";
    // Host.freshProcess reads and clears this field by the name sInstance, so renaming it breaks
    // the tests.
    private static AppDatabase sInstance;

    /**
     * Returns singleton class instance
     */
    public static AppDatabase getInstance(Context context) {
        // Holding the lock across both the check and the build stops two threads from each
        // building an instance.
        synchronized (LOCK) {
            if (sInstance == null) {
                Log.d(TAG, "Creating new database instance");
                // Built on the application context, so the shared instance holds no activity.
                // Without allowMainThreadQueries, Room rejects queries made on the main thread.
                sInstance = Room.databaseBuilder(context.getApplicationContext(),
                        AppDatabase.class, DATABASE_NAME).build();
            }
            return sInstance;
        }
    }

    public abstract SMSDao smsDao();
}
