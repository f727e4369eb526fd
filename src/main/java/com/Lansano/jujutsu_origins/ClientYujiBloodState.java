package com.Lansano.jujutsu_origins;

/**
 * Client-side mirror of a player's Yuji blood-eating progress.
 */
public class ClientYujiBloodState {

    /** Number eaten. */
    public static int eaten = 0;

    /** Current stage. */
    public static int stage = 0;
}
