// Stand-in for Minecraft's Mth: only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /**
     * Exact Math.sin here and Math.cos in m_14089_; the game's Mth reads both from a lookup table,
     * so values differ slightly.
     */
    public static float m_14031_(float v) {
        return (float) Math.sin(v);
    }

    public static float m_14089_(float v) {
        return (float) Math.cos(v);
    }

    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    public static int m_14165_(double v) {
        return (int) Math.ceil(v);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    // wrapDegrees into [-180, 180)
    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
