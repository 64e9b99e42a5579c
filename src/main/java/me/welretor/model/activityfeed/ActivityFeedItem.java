package me.welretor.model.activityfeed;

public class ActivityFeedItem {
    private static final String CHECKIN_PREFIX = "checkin-";

    /** The activity feed's id for a check-in. */
    public static String createActivityIdFromCheckinId(String checkinId) {
        return CHECKIN_PREFIX + checkinId;
    }
}
