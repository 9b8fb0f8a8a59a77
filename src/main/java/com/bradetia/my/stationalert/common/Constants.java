package com.bradetia.my.stationalert.common;

public class Constants {

    /**
     * The app's one preferences file (settings, DATABASE_VERSION).
     */
    public static final String PREFS_NAME = "com.bradetia.my.stationalert.PREFERENCES";

    public static final String ALERT_ACTION = "com.bradetia.my.stationalert.ACTION.ALERT";

    /**
     * The ids of the alerted stations.
     */
    public static final String EXTRA_STATION_IDS = "com.bradetia.my.stationalert.EXTRA.STATION_IDS";
}
