package ir.co.quaberex.dastine.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored signing request, a row of the notifications table (id, subject, url, owner). An id
 * of 0 means not yet stored: the insert lets SQLite assign the next id.
 */
@Entity(tableName = "notifications")
public class NotificationDbHelper {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String subject;
    private String url;
    private String owner;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
