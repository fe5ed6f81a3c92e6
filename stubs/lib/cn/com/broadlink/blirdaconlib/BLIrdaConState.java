package cn.com.broadlink.blirdaconlib;

/**
 * Part of the replacement for the vendor's AC code library (see BLIrdaConLib): the AC state that
 * one output code carries.
 */
public class BLIrdaConState {
    public int status;
    public int temperature;
    public int hour;
    public int minute;
    public int mode;
    public int wind_speed;
}
