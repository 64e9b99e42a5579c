/*
 * Pairs a menu entry with its MicroApps kind and an id.
 */
package me.welretor.model;

import me.welretor.api.MicroApps;

public class MicroAppsProperty {
    private MicroApps microApps;
    private String id;

    public MicroApps getMicroApps() {
        return microApps;
    }

    public String getId() {
        return id;
    }
}
