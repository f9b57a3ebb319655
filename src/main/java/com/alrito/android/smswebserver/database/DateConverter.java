/*
 * Lets Room store Date columns as epoch milliseconds and read them back; null maps to null both
 * ways, so nullable columns round-trip.
 */
package com.alrito.android.smswebserver.database;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

/**
 * Stores dates as milliseconds since the epoch.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
