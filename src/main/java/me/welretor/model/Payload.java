/*
 * Read-only Gson model of a push: the routing fields name a room, a sender, a check-in or a route,
 * and title and details carry the text.
 */
package me.welretor.model;

/** A push's payload, as the push service delivers it in JSON. */
public class Payload {
    private String aps;
    private String title;
    private String details;
    /**
     * Stays 0 when the JSON lacks it, as checkinId does.
     */
    private int pushNotificationType;
    private String roomId;
    private String fromUserId;
    private String fromUserName;
    private long checkinId;
    private String route;

    public String getAps() {
        return aps;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public int getPushNotificationType() {
        return pushNotificationType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public long getCheckinId() {
        return checkinId;
    }

    public String getRoute() {
        return route;
    }
}
