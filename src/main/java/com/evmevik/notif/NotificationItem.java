/*
 * Holds the title, content, time and date text of one notification. Notification fills it from the
 * JSON response, and NotificationAdapter reads it when binding a row. Serializable lets it be put
 * into an Intent or Bundle.
 */
package com.evmevik.notif;

import java.io.Serializable;

public class NotificationItem implements Serializable {
    private String title;
    private String content;
    private String time;
    private String date;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
    }

    public void setImage(String image) {
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
