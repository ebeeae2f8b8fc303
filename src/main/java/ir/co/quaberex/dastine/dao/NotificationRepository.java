/*
 * Wraps one shared SignNotifDao and forwards add, delete, update and query calls to it.
 * getInstance(AppDatabase) must run first to create the instance and take the DAO from the
 * database. Later calls return the same instance and ignore their argument. Before that first
 * call, the no-argument getInstance throws NullPointerException with "Repo not initiated".
 */
package ir.co.quaberex.dastine.dao;

import ir.co.quaberex.dastine.db.AppDatabase;
import ir.co.quaberex.dastine.model.NotificationDbHelper;

import java.util.List;
import java.util.Objects;

public class NotificationRepository {

    private static NotificationRepository instance;

    private static SignNotifDao signNotifDao;

    private NotificationRepository() {
    }

    public static NotificationRepository getInstance(AppDatabase appDatabase) {
        if (instance == null) {
            signNotifDao = appDatabase.signNotifDao();
            instance = new NotificationRepository();
        }
        return instance;
    }

    public void addNotif(NotificationDbHelper notif) {
        signNotifDao.insert(notif);
    }

    public void deleteNotif(NotificationDbHelper notif) {
        signNotifDao.delete(notif);
    }

    public void deleteNotifByLink(String url) {
        signNotifDao.deleteNotifByLink(url);
    }

    public List<NotificationDbHelper> getAllNotifs() {
        return signNotifDao.getAllNotifs();
    }

    public void update(NotificationDbHelper notif) {
        signNotifDao.update(notif);
    }

    public static NotificationRepository getInstance() {
        return Objects.requireNonNull(instance, "Repo not initiated");
    }
}
