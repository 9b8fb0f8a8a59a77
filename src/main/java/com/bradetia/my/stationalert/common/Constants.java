package com.bradetia.my.stationalert.common;

public class Constants {

    /**
     * The app's one preferences file (settings, DATABASE_VERSION), known under two names.
     */
    public static final String PREFS_NAME = "com.bradetia.my.stationalert.PREFERENCES";
    public static final String PREFERENCES_NAME = PREFS_NAME;

    public static final String ALERT_ACTION = "com.bradetia.my.stationalert.ACTION.ALERT";

    /**
     * The ids of the alerted stations, known under two names.
     */
    public static final String EXTRA_STATION_IDS = "com.bradetia.my.stationalert.EXTRA.STATION_IDS";
    public static final String STATION_IDS_EXTRA = EXTRA_STATION_IDS;
}
