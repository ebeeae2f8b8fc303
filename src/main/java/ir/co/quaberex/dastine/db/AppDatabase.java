/*
 * Abstract Room database whose only data access object is SignNotifDao.
 */
package ir.co.quaberex.dastine.db;

import androidx.room.RoomDatabase;

import ir.co.quaberex.dastine.dao.SignNotifDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract SignNotifDao signNotifDao();

}
