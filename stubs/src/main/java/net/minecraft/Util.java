// Stand-in for Minecraft's Util: only the members this mod calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    // getMillis
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
