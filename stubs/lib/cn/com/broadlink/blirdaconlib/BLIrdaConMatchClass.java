package cn.com.broadlink.blirdaconlib;

/**
 * Part of the replacement for the vendor's AC code library (see BLIrdaConLib): the code files
 * that the code server matched, their names and download addresses, count of each.
 */
public class BLIrdaConMatchClass {
    public int count;
    public String[] name = new String[0];
    public String[] url = new String[0];
}
