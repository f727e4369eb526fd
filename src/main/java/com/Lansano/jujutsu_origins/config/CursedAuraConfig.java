/*
 * Defines a Forge config spec with three aura values under one section and converts between them
 * and CursedAuraSettings. read builds a snapshot from the stored values plus an active flag
 * supplied by the caller. save writes colour, mode and intensity back.
 */
package com.Lansano.jujutsu_origins.config;

import com.Lansano.jujutsu_origins.aura.CursedAuraSettings;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Persistent Cursed Energy Aura settings.
 * Keys: color (0xRRGGBB), mode (0=hands,1=full), intensity.
 */
public class CursedAuraConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue COLOR;
    public static final ForgeConfigSpec.IntValue MODE;
    public static final ForgeConfigSpec.DoubleValue INTENSITY;

    static {
        BUILDER.push("Cursed Energy Aura");

        COLOR = BUILDER
            .comment("Aura colour as 0xRRGGBB (decimal).")
            .defineInRange("color", 0x5B6CFF, 0, 0xFFFFFF);
        MODE = BUILDER
            .comment("0 = hands only, 1 = full body.")
            .defineInRange("mode", 1, 0, 1);
        INTENSITY = BUILDER
            .comment("Aura strength.")
            .defineInRange("intensity", 1.0D, 0.3F, 2.0D);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /** Snapshot of the current settings. */
    public static CursedAuraSettings read(boolean active) {
        // Intensity is narrowed to float for the settings object; active is never stored and comes
        // only from the argument.
        return new CursedAuraSettings(
            COLOR.get(), MODE.get(), INTENSITY.get().floatValue(), active);
    }

    /** Persist a settings snapshot. */
    public static void save(CursedAuraSettings s) {
        COLOR.set(s.rgb);
        MODE.set(s.mode);
        // The float is widened back to double to match the DoubleValue type.
        INTENSITY.set((double) s.intensity);
    }
}
