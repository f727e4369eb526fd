/*
 * Defines the server-side Forge config spec. It holds toggles for clashes, the curse domain and
 * the Sukuna changes, three Cursed Womb chances, and three RCT multipliers. Every value is
 * assigned in the static initializer under its own section, and SPEC is built last. ConfigBridge
 * reads SUKUNA_CHANGES_ENABLED ahead of the game rule.
 */
package com.Lansano.jujutsu_origins.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ServerConfig {
	/**
	 * Private, unlike the builders of the other config classes, so only this initializer can add
	 * entries.
	 */
	private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
	public static final ForgeConfigSpec SPEC;
	public static final ForgeConfigSpec.BooleanValue CLASH_ENABLED;
	public static final ForgeConfigSpec.BooleanValue CURSE_DOMAIN_ENABLED;
	/**
	 * When this is false, both ConfigBridge.sukunaChangesEnabled overloads return false whatever
	 * the game rule says; when true, the game rule decides.
	 */
	public static final ForgeConfigSpec.BooleanValue SUKUNA_CHANGES_ENABLED;

	/** Cursed Womb: Death Painting drop/loot chances. */
	public static final ForgeConfigSpec.DoubleValue CURSED_WOMB_CHOSO_DROP_CHANCE;
	/**
	 * Each chance is a probability between 0.0 and 1.0; for example, the default 0.08 is about
	 * eight chests in a hundred.
	 */
	public static final ForgeConfigSpec.DoubleValue CURSED_WOMB_OVERWORLD_CHEST_CHANCE;
	public static final ForgeConfigSpec.DoubleValue CURSED_WOMB_JJK_CHEST_CHANCE;

	/** RCT output system. */
	public static final ForgeConfigSpec.DoubleValue RCT_XP_MULT;
	public static final ForgeConfigSpec.DoubleValue RCT_REGEN_MULT;
	/** Global multiplier on RCT heal pacing. 1.0 = pure vanilla pace. */
	public static final ForgeConfigSpec.DoubleValue RCT_PACE_MULT;

	private ServerConfig() {}

	static {
		BUILDER.push("Clash Settings");
		// Defaults to false, so clashes stay off until a server turns them on.
		CLASH_ENABLED = BUILDER
		.comment("Global toggle for the melee clash system. Set to false to disable clashes server-wide.")
		.define("clash_enabled", false);
		
		BUILDER.pop();

		BUILDER.push("Special Grade Curse Domain");
		// Also defaults to false, so the curse's custom domain is off by default.
		CURSE_DOMAIN_ENABLED = BUILDER
		.comment("Enables the custom domain expansion for the Special Grade Curse (Cursedspiritgradespecial1). Set to true to turn it on.")
		.define("curse_domain_enabled", false);
		BUILDER.pop();

		BUILDER.push("Sukuna Changes");
		// The only toggle here that defaults to true.
		SUKUNA_CHANGES_ENABLED = BUILDER
		.comment("When true (default), Yuji's behavior is modified by this mod when eating Sukuna fingers: 1st-finger forced possession, near-death 30s possession with 10-minute cooldown, 4th-finger death intercept into Malevolent Shrine, 5+ fingers shift into the domain, and the dedicated 3/2-choice GUI on the throne. Set to false to revert Yuji to fully vanilla JJK behavior (no possession, no shift, no domain intercept, the Sukuna Dismantle/Cleave slot stays in Yuji's technique cycle and vanilla triggers run).")
		.define("sukuna_changes_enabled", true);
		BUILDER.pop();

		BUILDER.push("Cursed Womb Drops");
		// The default 0.25 works out to one drop per four kills on average.
		CURSED_WOMB_CHOSO_DROP_CHANCE = BUILDER
			.comment("Chance (0.0-1.0) for jujutsu_kaisen:choso_entity to drop a Cursed Womb: Death Painting on death.")
			.defineInRange("cursed_womb_choso_drop_chance", 0.25D, 0.0D, 1.0D);
		CURSED_WOMB_OVERWORLD_CHEST_CHANCE = BUILDER
			.comment("Chance (0.0-1.0) for vanilla overworld chests (dungeon, mineshaft, pyramid, village, etc.) to contain a Cursed Womb: Death Painting.")
			.defineInRange("cursed_womb_overworld_chest_chance", 0.08D, 0.0D, 1.0D);
		CURSED_WOMB_JJK_CHEST_CHANCE = BUILDER
			.comment("Chance (0.0-1.0) for JJK v8.1 chests (jujutsu_kaisen:chests/chest_normal_1-4) to contain a Cursed Womb: Death Painting.")
			.defineInRange("cursed_womb_jjk_chest_chance", 0.15D, 0.0D, 1.0D);
		BUILDER.pop();

		// -------------------------------------------------------------
		// RCT output system
		// -------------------------------------------------------------
		BUILDER.push("RCT Output System");
		RCT_XP_MULT = BUILDER
			.comment("Mastery XP multiplier for the RCT output system (1 XP per HP healed by RCT). Higher = faster mastery ranks.")
			.defineInRange("rct_xp_mult", 1.0D, 0.1D, 10.0D);
		RCT_REGEN_MULT = BUILDER
			.comment("Output % regen multiplier while RCT is off. Higher = faster refill between heals.")
			.defineInRange("rct_regen_mult", 1.0D, 0.1D, 10.0D);
		// Unlike the other multipliers, this defaults to 0.25 and tops out at 1.0, so it can slow
		// RCT healing but never speed it up.
		RCT_PACE_MULT = BUILDER
			.comment("Global RCT heal pacing. Vanilla v8.1 heals ~16 HP/s at top tier (near-instant); 0.25 brings full-output top-tier down to ~4 HP/s with low-output crawling. Relative advancement tiers are preserved. 1.0 = pure vanilla speed.")
			.defineInRange("rct_pace_mult", 0.25D, 0.05D, 1.0D);
		BUILDER.pop();

		// Built only after every section has been popped, so all the fields above are set before
		// the spec exists.
		SPEC = BUILDER.build();
	}
}
