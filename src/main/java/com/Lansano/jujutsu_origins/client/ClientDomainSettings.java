package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.network.DomainSettingsSyncMessage;

/**
 * Holds the most recently received domain-settings payload from the server.
 * Not persisted; {@link #clear()} drops it.
 */
public final class ClientDomainSettings {

    private static DomainSettingsSyncMessage data = null;

    private ClientDomainSettings() {}

    public static void update(DomainSettingsSyncMessage msg) {
        // Replaces the previous payload entirely; nothing is merged.
        data = msg;
    }

    public static void clear() {
        data = null;
    }

    public static boolean hasData() {
        return data != null;
    }

    /**
     * Returns the server-side numeric value for the given key, or 0.0 if
     * no sync has happened yet or the key is unknown.
     */
    public static double getDouble(String key) {
        if (data == null) return 0.0;
        // Keys must match exactly. An unknown key reads as 0.0, which can't be told apart from a
        // real zero.
        return switch (key) {
            case "domain_size"           -> data.domainSize;
            case "npc_domain_size"       -> data.npcDomainSize;
            case "yuta_counter_chance"   -> data.counterChance;
            case "yuta_counter_cooldown" -> data.counterCooldown;
            case "yuta_counter_radius"   -> data.counterRadius;
            case "clash_chance"          -> data.clashChance;
            case "misc_value_1"          -> data.misc1;
            case "misc_value_2"          -> data.misc2;
            default                      -> 0.0;
        };
    }

    /** Returns the server-side toggle state for the given ability key. */
    public static boolean isAbilityDisabled(String key) {
        if (data == null) return false;
        // Toggles are found by position in ABILITY_KEYS, so both arrays must share order and
        // length.
        String[] keys = DomainSettingsSyncMessage.ABILITY_KEYS;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) return data.abilityToggles[i];
        }
        // An unknown key, or no sync yet, reads as false.
        return false;
    }
}
