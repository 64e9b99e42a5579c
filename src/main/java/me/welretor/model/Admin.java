/*
 * Gson model of the event config; its configuration holds the navigation menu's micro apps and the
 * on/off settings keyed by CloudConfigSetting names.
 */
package me.welretor.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The event config. */
public class Admin {
    private Configuration configuration = new Configuration();

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {
        private List<Grid> grid = new ArrayList<>();
        /**
         * The initializers keep both non-null when the JSON omits them; an explicit JSON null
         * still replaces them.
         */
        private Map<String, Boolean> settings = new HashMap<>();

        /** The micro apps of the navigation menu, in order. */
        public List<Grid> getGrid() {
            return grid;
        }

        public Map<String, Boolean> getSettings() {
            return settings;
        }
    }
}
