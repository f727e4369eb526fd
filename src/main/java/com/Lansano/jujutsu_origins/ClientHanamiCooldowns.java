package com.Lansano.jujutsu_origins;

/**
 * Client-side mirror of each slot's cooldown end time.
 */
public class ClientHanamiCooldowns {
    /** [slot] -> game time when the cooldown ends. */
    public static long[] cooldownEndTimes = new long[0];
}
