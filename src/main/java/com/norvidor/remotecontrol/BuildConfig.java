package com.norvidor.remotecontrol;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
