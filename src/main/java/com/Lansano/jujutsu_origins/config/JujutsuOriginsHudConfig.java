/*
 * Builds a Forge config spec for per-overlay HUD adjustments, read through its public static
 * fields. A master switch sits first, then one sub-section per overlay. Each sub-section has a
 * visibility flag, and all except Announce also have x and y offsets and a scale. Every section is
 * nested inside one outer section, and each push is matched by a pop before the spec is built in
 * the static initializer.
 */
package com.Lansano.jujutsu_origins.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * HUD editor settings for the JJK v8.1 replacement overlays. Per overlay:
 * offsets are additive px, scale is a multiplier, visibility = fully suppress.
 */
public class JujutsuOriginsHudConfig {
	/**
	 * Public, but used here only while the static initializer defines entries.
	 */
	public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
	public static final ForgeConfigSpec SPEC;

	/** Master switch. When false every offset/scale/hide is ignored and the
	 * original v8.1 HUD renders untouched. */
	public static final ForgeConfigSpec.BooleanValue ENABLE_HUD_EDIT;

	/**
	 * Each overlay group below follows the same pattern: a visible flag, two pixel offsets and a
	 * scale.
	 */
	public static final ForgeConfigSpec.BooleanValue SHOW_MAIN_STATUS;
	public static final ForgeConfigSpec.IntValue   MAIN_STATUS_X;
	public static final ForgeConfigSpec.IntValue   MAIN_STATUS_Y;
	public static final ForgeConfigSpec.DoubleValue MAIN_STATUS_SCALE;

	public static final ForgeConfigSpec.BooleanValue SHOW_QUEST;
	public static final ForgeConfigSpec.IntValue   QUEST_X;
	public static final ForgeConfigSpec.IntValue   QUEST_Y;
	public static final ForgeConfigSpec.DoubleValue QUEST_SCALE;

	public static final ForgeConfigSpec.BooleanValue SHOW_SIX_EYES;
	public static final ForgeConfigSpec.IntValue   SIX_EYES_X;
	public static final ForgeConfigSpec.IntValue   SIX_EYES_Y;
	public static final ForgeConfigSpec.DoubleValue SIX_EYES_SCALE;

	public static final ForgeConfigSpec.BooleanValue SHOW_DOMAIN_CUTIN;
	public static final ForgeConfigSpec.IntValue   DOMAIN_CUTIN_X;
	public static final ForgeConfigSpec.IntValue   DOMAIN_CUTIN_Y;
	public static final ForgeConfigSpec.DoubleValue DOMAIN_CUTIN_SCALE;

	public static final ForgeConfigSpec.BooleanValue SHOW_ANNOUNCE;

	public static final ForgeConfigSpec.BooleanValue SHOW_RCT_OUTPUT;
	public static final ForgeConfigSpec.IntValue   RCT_OUT_X;
	public static final ForgeConfigSpec.IntValue   RCT_OUT_Y;
	public static final ForgeConfigSpec.DoubleValue RCT_OUT_SCALE;

	static {
		// This outer section wraps every entry, so keys end up nested as outer section, then
		// overlay section, then key.
		BUILDER.push("Jujutsu Origins HUD Editor (JJK v8.1 overlays)");

		// Defined directly in the outer section rather than in an overlay section, so it is read
		// independently of the per-overlay values.
		ENABLE_HUD_EDIT = BUILDER
			.comment("Master switch. When false, the original JJK v8.1 HUD renders untouched (offsets/scales/hides ignored).")
			.define("enableHudEdit", true);

		BUILDER.push("MainStatus");
		// Keys such as visible and xOffset repeat across overlays; they stay distinct only because
		// each overlay pushes its own section first.
		SHOW_MAIN_STATUS = BUILDER
			.comment("CE bar + level + technique icon/name + cost/cooldown (OverLayFirstProcedure).")
			.define("visible", true);
		// Offsets default to 0, meaning no shift, and are clamped to plus or minus 10000 pixels.
		MAIN_STATUS_X = BUILDER.comment("X offset in pixels.").defineInRange("xOffset", 0, -10000, 10000);
		MAIN_STATUS_Y = BUILDER.comment("Y offset in pixels.").defineInRange("yOffset", 0, -10000, 10000);
		// Scale defaults to 1.0 within 0.1 to 5.0; for example, 2.0 doubles the drawn size and 0.5
		// halves it.
		MAIN_STATUS_SCALE = BUILDER.comment("Scale.").defineInRange("scale", 1.0D, 0.1D, 5.0D);
		BUILDER.pop();

		BUILDER.push("QuestOverlay");
		// These entries are defined without comment text, unlike MainStatus, so the written config
		// carries no description for them.
		SHOW_QUEST = BUILDER.define("visible", true);
		QUEST_X = BUILDER.defineInRange("xOffset", 0, -10000, 10000);
		QUEST_Y = BUILDER.defineInRange("yOffset", 0, -10000, 10000);
		QUEST_SCALE = BUILDER.defineInRange("scale", 1.0D, 0.1D, 5.0D);
		BUILDER.pop();

		BUILDER.push("SixEyesOverlay");
		SHOW_SIX_EYES = BUILDER.define("visible", true);
		SIX_EYES_X = BUILDER.defineInRange("xOffset", 0, -10000, 10000);
		SIX_EYES_Y = BUILDER.defineInRange("yOffset", 0, -10000, 10000);
		SIX_EYES_SCALE = BUILDER.defineInRange("scale", 1.0D, 0.1D, 5.0D);
		BUILDER.pop();

		BUILDER.push("DomainCutin");
		SHOW_DOMAIN_CUTIN = BUILDER
			.comment("Fullscreen domain cut-in cinematic. Offset/scale pivot around the screen center.")
			.define("visible", true);
		// Same ranges and defaults as the other overlays, although the section comment notes these
		// pivot on the screen centre rather than a corner.
		DOMAIN_CUTIN_X = BUILDER.defineInRange("xOffset", 0, -10000, 10000);
		DOMAIN_CUTIN_Y = BUILDER.defineInRange("yOffset", 0, -10000, 10000);
		DOMAIN_CUTIN_SCALE = BUILDER.defineInRange("scale", 1.0D, 0.1D, 5.0D);
		BUILDER.pop();

		BUILDER.push("Announce");
		// Announce has only a visibility flag and no offset or scale values.
		SHOW_ANNOUNCE = BUILDER
			.comment("PlayerAnnounceProcedure action-bar text (visibility only, uses the vanilla action-bar position).")
			.define("visible", true);
		BUILDER.pop();

		BUILDER.push("RctOutput");
        // Same four-value shape as MainStatus, with identical ranges and defaults.
        SHOW_RCT_OUTPUT = BUILDER
            .comment("Compact RCT output bar (Out % + mastery level + mastery XP). Anchored bottom-left above Main Status.")
            .define("visible", true);
        RCT_OUT_X = BUILDER.comment("X offset in pixels.").defineInRange("xOffset", 0, -10000, 10000);
        RCT_OUT_Y = BUILDER.comment("Y offset in pixels.").defineInRange("yOffset", 0, -10000, 10000);
        RCT_OUT_SCALE = BUILDER.comment("Scale.").defineInRange("scale", 1.0D, 0.1D, 5.0D);
        BUILDER.pop();

		// Closes the outer section opened at the top, leaving the builder at the root before
		// build.
		BUILDER.pop();
		SPEC = BUILDER.build();
	}

	private JujutsuOriginsHudConfig() {}
}
