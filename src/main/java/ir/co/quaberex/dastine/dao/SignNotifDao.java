/*
 * Declares the notification storage operations that NotificationRepository calls and
 * SignNotifDao_Impl carries out on the notifications table.
 */
package ir.co.quaberex.dastine.dao;

import ir.co.quaberex.dastine.model.NotificationDbHelper;

import java.util.List;

public interface SignNotifDao {
    void insert(NotificationDbHelper notif);

    void delete(NotificationDbHelper notif);

    void deleteNotifByLink(String url);

    List<NotificationDbHelper> getAllNotifs();

    void update(NotificationDbHelper notif);
}
