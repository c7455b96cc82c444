package com.Gallaren.GallarenVideoEditor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
