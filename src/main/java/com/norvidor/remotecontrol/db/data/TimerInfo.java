package com.norvidor.remotecontrol.db.data;

/**
 * One timer record of the switch's timer block: 16 hex characters, one byte each for enable
 * ("01" on, "00" off), week (bit 0 Sunday, bit 1 Monday ... bit 6 Saturday; 0 means once), on
 * hour, on minute, off hour, off minute (a time out of range leaves that edge unused), start and
 * done ("00" while the on or off edge has not run yet). A new record is all "00".
 */
public class TimerInfo {
    private String enable = "00";
    private String week = "00";
    private String on_hour = "00";
    private String on_min = "00";
    private String off_hour = "00";
    private String off_min = "00";
    private String start = "00";
    private String done = "00";

    /**
     * The record as it is sent to the device.
     */
    public String getTimer() {
        return enable + week + on_hour + on_min + off_hour + off_min + start + done;
    }

    /**
     * True while the on edge has not run yet.
     */
    public boolean stat() {
        return "00".equals(start);
    }

    /**
     * True while the off edge has not run yet.
     */
    public boolean done() {
        return "00".equals(done);
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getOn_hour() {
        return on_hour;
    }

    public void setOn_hour(String on_hour) {
        this.on_hour = on_hour;
    }

    public String getOn_min() {
        return on_min;
    }

    public void setOn_min(String on_min) {
        this.on_min = on_min;
    }

    public String getOff_hour() {
        return off_hour;
    }

    public void setOff_hour(String off_hour) {
        this.off_hour = off_hour;
    }

    public String getOff_min() {
        return off_min;
    }

    public void setOff_min(String off_min) {
        this.off_min = off_min;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }
}
