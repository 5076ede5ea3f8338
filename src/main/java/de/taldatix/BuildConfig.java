package de.taldatix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
