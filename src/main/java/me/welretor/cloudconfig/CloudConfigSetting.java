package me.welretor.cloudconfig;

/** Settings of the event config, named as in its settings map. */
public enum CloudConfigSetting {
    ENABLE_PEOPLE_MATCHING,
    USE_OLD_MAP
}
