package com.solvotec.nccs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
