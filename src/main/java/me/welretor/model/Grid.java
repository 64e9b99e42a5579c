/*
 * Gson model of one navigation menu entry: a title and icon for display, a per-platform link whose
 * android field is read, and the micro app it opens.
 */
package me.welretor.model;

/** One micro app of the event config's navigation menu. */
public class Grid {
    private String title;
    private String icon;
    private Url url;
    private MicroAppsProperty microAppsProperty;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public Url getUrl() {
        return url;
    }

    public MicroAppsProperty getMicroAppsProperty() {
        return microAppsProperty;
    }

    public static class Url {
        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
