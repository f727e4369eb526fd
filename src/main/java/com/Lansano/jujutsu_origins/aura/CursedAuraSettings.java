package com.Lansano.jujutsu_origins.aura;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Per-player cursed-aura render settings. Pure data + wire/NBT codecs; no Forge
 * lifecycle. Persisted server-side under the player's persistent data and
 * synced to tracking clients so everyone's aura can be rendered.
 */
public final class CursedAuraSettings {

    public static final int MODE_HANDS = 0;
    public static final int MODE_BODY  = 1;

    public static final int DEFAULT_RGB = 0x5B6CFF;
    public static final float MIN_INTENSITY = 0.3f;
    public static final float MAX_INTENSITY = 2.0f;

    /** 24-bit colour (0xRRGGBB). */
    public final int rgb;
    /** MODE_HANDS or MODE_BODY. */
    public final int mode;
    /** Brightness/size multiplier, clamped to [MIN_INTENSITY, MAX_INTENSITY]. */
    public final float intensity;
    /** Whether the aura is active. */
    public final boolean active;

    public CursedAuraSettings(int rgb, int mode, float intensity, boolean active) {
        // Alpha is dropped: 0xFF5B6CFF is stored as 0x5B6CFF.
        this.rgb = rgb & 0xFFFFFF;
        // Any value other than MODE_HANDS becomes MODE_BODY, so 7 reads as MODE_BODY.
        this.mode = (mode == MODE_HANDS) ? MODE_HANDS : MODE_BODY;
        // For example 5.0 becomes 2.0 and 0.0 becomes 0.3.
        this.intensity = Math.max(MIN_INTENSITY, Math.min(MAX_INTENSITY, intensity));
        this.active = active;
    }

    public static CursedAuraSettings defaults() {
        // Default mode is BODY.
        return new CursedAuraSettings(DEFAULT_RGB, MODE_BODY, 1.0f, false);
    }

    /**
     * Instances are immutable; toggling always yields a new object with the other fields
     * unchanged.
     */
    public CursedAuraSettings withActive(boolean v) {
        return new CursedAuraSettings(rgb, mode, intensity, v);
    }

    // ── Network codec ──────────────────────────────────────────────────────
    public void write(FriendlyByteBuf buf) {
        buf.writeInt(rgb);
        // Mode is always 0 or 1 here, so a single byte carries it.
        buf.writeByte(mode);
        buf.writeFloat(intensity);
        buf.writeBoolean(active);
    }

    public static CursedAuraSettings read(FriendlyByteBuf buf) {
        // Read order must mirror write(): int, byte, float, boolean. Java evaluates the arguments
        // left to right, and the constructor re-clamps them.
        return new CursedAuraSettings(buf.readInt(), buf.readByte(), buf.readFloat(), buf.readBoolean());
    }

    // ── NBT codec (persistence only — runtime transport is the buffer) ────
    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("rgb", rgb);
        t.m_128405_("mode", mode);
        t.m_128350_("intensity", intensity);
        t.m_128379_("active", active);
        return t;
    }

    public static CursedAuraSettings fromTag(CompoundTag t) {
        // The "rgb" key decides whether a saved entry exists; a tag lacking it yields defaults
        // even if the other keys are present.
        if (t == null || !t.m_128441_("rgb")) return defaults();
        return new CursedAuraSettings(
                t.m_128451_("rgb"), t.m_128451_("mode"),
                t.m_128457_("intensity"), t.m_128471_("active"));
    }
}
