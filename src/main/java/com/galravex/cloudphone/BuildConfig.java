package com.galravex.cloudphone;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
