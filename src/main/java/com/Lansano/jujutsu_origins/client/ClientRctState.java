/*
 * Holds client-side values as static volatile fields, so a write made on one thread is visible to
 * readers on another. clear() resets every field to the same value its declaration gives.
 */
package com.Lansano.jujutsu_origins.client;

public final class ClientRctState {
    private ClientRctState() {}
    public static volatile boolean seen = false;

    public static volatile boolean enabled = true;
    public static volatile boolean active = false;
    public static volatile float out = 0;
    public static volatile float max = 40;
    public static volatile int mlv = 1;
    public static volatile float mxp = 0;
    public static volatile long lastActiveMs = 0;

    public static volatile float hps = 0;
    public static volatile float lifetime = 0;

    public static volatile float ce = 0;
    public static volatile float ceMax = 1;

    /**
     * Each field is written separately, so a reader on another thread can see a mix of old and
     * reset values until this returns.
     */
    public static void clear() {
        seen = false;
        enabled = true;
        active = false;
        out = 0;
        max = 40;
        mlv = 1;
        mxp = 0;
        lastActiveMs = 0;
        hps = 0;
        lifetime = 0;
        ce = 0;
        ceMax = 1;
    }
}
