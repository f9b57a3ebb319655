/*
 * Room queries on the SMS table. The history list is live and ordered newest first by id, and
 * insert returns the new row's id.
 */
package com.alrito.android.smswebserver.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.alrito.android.smswebserver.models.SMS;

import java.util.List;

@Dao
public interface SMSDao {

    @Query("SELECT * FROM SMS ORDER BY id DESC")
    LiveData<List<SMS>> loadAllSMSs();

    /**
     * sent is stored as 0 or 1. Rows whose sent is NULL do not match, because NULL = 0 is not true
     * in SQL.
     */
    @Query("SELECT * FROM SMS WHERE sent = 0")
    List<SMS> loadNotSentSMSs();

    /**
     * Returns null when no row has the id.
     */
    @Query("SELECT * FROM SMS WHERE id = :id")
    SMS findSMSById(int id);

    @Insert
    long insertSMS(SMS sms);

    @Update
    void updateSMS(SMS sms);

    @Delete
    void deleteSMS(SMS sms);
}
