package com.Lansano.jujutsu_origins;

/**
 * Client-side cache of the summon-technique active flags and the current
 * shikigami count.
 */
public class ClientSummonState {

    /** Index by SummonRegistry.SummonDef.id. {@code true} = flag set. */
    public static boolean[] active = new boolean[SummonRegistry.count()];

    /** Current shikigami count. */
    public static int shikigamiCount = 0;
}
