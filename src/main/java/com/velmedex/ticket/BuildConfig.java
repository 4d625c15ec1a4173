package com.velmedex.ticket;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.housekeeper.booking";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dpgj12306";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
