package de.greenrobot.cache;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
