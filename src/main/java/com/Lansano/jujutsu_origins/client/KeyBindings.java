package com.Lansano.jujutsu_origins.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Mod keybinds.
 *
 * Defaults: C = summon menu, U = Sure Hit toggle, I = Domain Radius, C = Hanami menu,
 *           C = Yuji blood menu, X = Blue v2 mode, L = HUD editor, B = technique wheel,
 *           P = RCT stats.
 * Change these to whatever you like in Options → Controls.
 *
 * C is shared by three menus; the Cursed Aura keys are declared but not registered.
 */
public class KeyBindings {

    /**
     * Every mapping uses the same category key, so they all group under one heading; each name and
     * category string needs a lang entry, or the raw key is shown.
     */
    public static final KeyMapping SUMMON_MENU_KEY = new KeyMapping(
            "key.jujutsu_origins.summon_menu",
            GLFW.GLFW_KEY_C,
            "key.categories.jujutsu_origins"
    );

    /** Toggles Simple Domain Sure Hit on/off. */
    public static final KeyMapping SURE_HIT_TOGGLE_KEY = new KeyMapping(
            "key.jujutsu_origins.sure_hit_toggle",
            GLFW.GLFW_KEY_U,
            "key.categories.jujutsu_origins"
    );

    /** Domain radius key. */
    public static final KeyMapping DOMAIN_RADIUS_KEY = new KeyMapping(
            "key.jujutsu_origins.domain_radius",
            GLFW.GLFW_KEY_I,
            "key.categories.jujutsu_origins"
    );

    /** Opens the Hanami menu. */
    public static final KeyMapping HANAMI_MENU_KEY = new KeyMapping(
            "key.jujutsu_origins.hanami_menu",
            GLFW.GLFW_KEY_C,
            "key.categories.jujutsu_origins"
    );

    /** Opens Yuji's blood menu. */
    public static final KeyMapping YUJI_BLOOD_MENU_KEY = new KeyMapping(
            "key.jujutsu_origins.yuji_blood_menu",
            GLFW.GLFW_KEY_C,
            "key.categories.jujutsu_origins"
    );

    /** Blue v2 mode key. */
    public static final KeyMapping BLUE_V2_MODE_KEY = new KeyMapping(
            "key.jujutsu_origins.blue_v2_mode",
            GLFW.GLFW_KEY_X,
            "key.categories.jujutsu_origins"
    );

    /** Opens the HUD editor. */
    public static final KeyMapping HUD_EDITOR_KEY = new KeyMapping(
            "key.jujutsu_origins.hud_editor",
            GLFW.GLFW_KEY_L,
            "key.categories.jujutsu_origins"
    );

    /** Opens the technique wheel. */
    public static final KeyMapping TECHNIQUE_WHEEL_KEY = new KeyMapping(
            "key.jujutsu_origins.technique_wheel",
            GLFW.GLFW_KEY_B,
            "key.categories.jujutsu_origins"
    );

    /** Opens the RCT stats screen. */
    public static final KeyMapping RCT_STATS_KEY = new KeyMapping(
            "key.jujutsu_origins.rct_stats",
            GLFW.GLFW_KEY_P,
            "key.categories.jujutsu_origins"
    );

    /** Cursed Aura toggle — reserved, not registered. */
    public static final KeyMapping CURSED_AURA_TOGGLE_KEY = new KeyMapping(
            "key.jujutsu_origins.cursed_aura_toggle",
            GLFW.GLFW_KEY_Z,
            "key.categories.jujutsu_origins"
    );

    /** Cursed Aura menu — reserved, not registered. */
    public static final KeyMapping CURSED_AURA_MENU_KEY = new KeyMapping(
            "key.jujutsu_origins.cursed_aura_menu",
            GLFW.GLFW_KEY_K,
            "key.categories.jujutsu_origins"
    );

    /**
     * Only mappings handed to this event appear in Options → Controls and can be rebound there; a
     * KeyMapping that is declared but not registered keeps its default key.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        // The three C mappings are all accepted here, and the controls screen shows them as
        // conflicting until the player rebinds one.
        event.register(SUMMON_MENU_KEY);
        event.register(SURE_HIT_TOGGLE_KEY);
        event.register(DOMAIN_RADIUS_KEY);
        event.register(HANAMI_MENU_KEY);
        event.register(YUJI_BLOOD_MENU_KEY);
        event.register(BLUE_V2_MODE_KEY);
        event.register(HUD_EDITOR_KEY);
        event.register(TECHNIQUE_WHEEL_KEY);
        event.register(RCT_STATS_KEY);
    }
}
