package com.dorlador.entry;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
