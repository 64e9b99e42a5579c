package me.welretor.analytics;

/** Shapes of tracked items in metrics' metadata. */
public class TrackerHelper {
    /** A channel as a list impression reports it. */
    public static class TrackedChannel {
        private final int channelId;
        private final boolean isMember;
        private final int position;
        private final int memberCount;

        public TrackedChannel(int channelId, boolean isMember, int position, int memberCount) {
            this.channelId = channelId;
            this.isMember = isMember;
            this.position = position;
            this.memberCount = memberCount;
        }
    }
}
