package cn.jalmetia.client8_375;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
