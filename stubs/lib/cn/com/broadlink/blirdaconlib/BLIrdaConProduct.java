package cn.com.broadlink.blirdaconlib;

/**
 * Part of the replacement for the vendor's AC code library (see BLIrdaConLib): what one code file
 * offers, the switch states, modes, wind speeds and swing positions with their counts, and the
 * temperature range.
 */
public class BLIrdaConProduct {
    public String name;
    public int status_count;
    public int[] status;
    public int mode_count;
    public int[] mode;
    public int windspeed_count;
    public int[] windspeed;
    public int windirect_count;
    public int[] windirect;
    public int min_temperature;
    public int max_temperature;
}
