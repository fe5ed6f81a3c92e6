package com.norvidor.remotecontrol.common;

/**
 * Process-wide mutable values; the strings start empty and the three ints start at 0 until
 * assigned.
 */
public class Settings {
    public static String FILE_PATH = "";
    public static String TEMP_PATH = "";
    public static String CACHE_PATH = "";
    public static String SHARED_PATH = "";
    public static String DEVICE_ICON_PATH = "";
    public static String IR_DATA_PATH = "";
    public static String CON_CODE = "";
    public static String LOAD_IMG_PATH = "";
    public static int P_WIDTH;
    public static int P_HEIGHT;
    public static int STATUS_HEIGHT;
    /** Where discovery and share searches broadcast; a test points it at this machine. */
    public static String BROADCAST_ADDRESS = "255.255.255.255";
}
