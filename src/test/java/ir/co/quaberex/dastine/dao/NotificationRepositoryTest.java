/*
 * Checks NotificationRepository against a Room AppDatabase: two notifications are added, read back
 * in insertion order with distinct ids, then removed first by URL and then as an entity until none
 * remain.
 */
package ir.co.quaberex.dastine.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import androidx.room.Room;
import ir.co.quaberex.dastine.db.AppDatabase;
import ir.co.quaberex.dastine.model.NotificationDbHelper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationRepositoryTest {
    /**
     * Builds an unsaved entity with no id set; the distinct ids below show that the store assigns
     * them.
     */
    private static NotificationDbHelper request(String owner, String subject, String url) {
        NotificationDbHelper notif = new NotificationDbHelper();
        notif.setOwner(owner);
        notif.setSubject(subject);
        notif.setUrl(url);
        return notif;
    }

    /** Stored as MyFirebaseMessagingService stores a push, removed as SignReqActivity removes it. */
    @Test
    public void storedRequestsAreListedAndRemovedByLinkOrId() {
        // allowMainThreadQueries is needed because the test calls the repository on the main
        // thread, where Room otherwise refuses queries.
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "notifdb.db")
                .allowMainThreadQueries().build();
        NotificationRepository repo = NotificationRepository.getInstance(db);
        repo.addNotif(request("Bank", "Loan contract", "https://isg.example/a"));
        repo.addNotif(request("Office", "Leave form", "https://isg.example/b"));

        List<NotificationDbHelper> all = repo.getAllNotifs();
        assertEquals(2, all.size());
        assertNotEquals(all.get(0).getId(), all.get(1).getId());
        assertEquals("Loan contract", all.get(0).getSubject());
        assertEquals("Bank", all.get(0).getOwner());

        // Only the entry whose URL matches is removed; the other stays.
        repo.deleteNotifByLink("https://isg.example/a");
        all = repo.getAllNotifs();
        assertEquals(1, all.size());
        assertEquals("https://isg.example/b", all.get(0).getUrl());

        // The entity read back carries its stored id, which lets this last delete find it.
        repo.deleteNotif(all.get(0));
        assertEquals(0, repo.getAllNotifs().size());
        db.close();
    }
}
