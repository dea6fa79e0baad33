package com.solrivan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
