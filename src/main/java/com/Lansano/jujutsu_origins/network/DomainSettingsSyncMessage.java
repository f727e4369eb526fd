/*
 * Carries a player's domain and ability settings from the server to the client. The server builds
 * it with forPlayer from the player's persistent data, using a default for any value that isn't
 * stored. encode writes it and decode reads it back, field by field in the same order. On the
 * client, handler passes it to ClientDomainSettings.update on the main thread. Both sides must
 * share the same ABILITY_KEYS, because the number of toggles is never written and decode reads
 * exactly ABILITY_KEYS.length of them.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.ClientDomainSettings;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DomainSettingsSyncMessage {

    /**
     * Read from the player's "domain_size" entry, or 22.0 (DEFAULT_RADIUS) when the check on that
     * key fails.
     */
    public final double domainSize;
    public final double npcDomainSize;
    public final double counterChance;
    public final double counterCooldown;
    public final double counterRadius;
    public final double clashChance;
    /**
     * Read from "misc_value_1", defaulting to 10.0; misc2 reads "misc_value_2" with a default of
     * 20.0.
     */
    public final double misc1;
    public final double misc2;
    /** index matches ABILITY_KEYS — true means the ability is disabled */
    public final boolean[] abilityToggles;

    /**
     * The position of each key fixes its index in abilityToggles and its place on the wire, so
     * reordering or inserting keys changes the message layout on both sides. In persistent data
     * each key is stored with the prefix "ability_disabled_".
     */
    public static final String[] ABILITY_KEYS = {
            "megumi_shadow_travel",
            "megumi_shadow_merge",
            "megumi_auto_dodge",
            "hanami_wood_surf",
            "clash",
            "yuta_counter",
            "yuta_rika_heal",
            "yuta_jump_boost",
    };

    /**
     * Default for both domain_size and npc_domain_size.
     */
    private static final double DEFAULT_RADIUS = 22.0;
    private static final double DEFAULT_CHANCE = 5.0;
    private static final double DEFAULT_COOLDOWN = 30.0;
    private static final double DEFAULT_COUNTER_RADIUS = 3.0;
    private static final double DEFAULT_CLASH_CHANCE = 10.0;

    public DomainSettingsSyncMessage(double domainSize, double npcDomainSize,
                                      double counterChance, double counterCooldown,
                                      double counterRadius, double clashChance,
                                      double misc1, double misc2,
                                      boolean[] abilityToggles) {
        this.domainSize = domainSize;
        this.npcDomainSize = npcDomainSize;
        this.counterChance = counterChance;
        this.counterCooldown = counterCooldown;
        this.counterRadius = counterRadius;
        this.clashChance = clashChance;
        this.misc1 = misc1;
        this.misc2 = misc2;
        this.abilityToggles = abilityToggles;
    }

    /**
     * Each setting falls back to its default when the check on its tag key fails, so a player with
     * no stored settings gets 22.0, 22.0, 5.0, 30.0, 3.0, 10.0, 10.0, 20.0 and all toggles false.
     */
    public static DomainSettingsSyncMessage forPlayer(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        boolean[] toggles = new boolean[ABILITY_KEYS.length];
        for (int i = 0; i < ABILITY_KEYS.length; i++) {
            String k = "ability_disabled_" + ABILITY_KEYS[i];
            // A toggle is true only when both checks on its key pass. For example, index 2 is read
            // from "ability_disabled_megumi_auto_dodge".
            toggles[i] = tag.m_128441_(k) && tag.m_128471_(k);
        }
        return new DomainSettingsSyncMessage(
                tag.m_128441_("domain_size")       ? tag.m_128459_("domain_size")       : DEFAULT_RADIUS,
                tag.m_128441_("npc_domain_size")   ? tag.m_128459_("npc_domain_size")   : DEFAULT_RADIUS,
                tag.m_128441_("yuta_counter_chance")   ? tag.m_128459_("yuta_counter_chance")   : DEFAULT_CHANCE,
                tag.m_128441_("yuta_counter_cooldown") ? tag.m_128459_("yuta_counter_cooldown") : DEFAULT_COOLDOWN,
                tag.m_128441_("yuta_counter_radius")   ? tag.m_128459_("yuta_counter_radius")   : DEFAULT_COUNTER_RADIUS,
                tag.m_128441_("clash_chance")      ? tag.m_128459_("clash_chance")      : DEFAULT_CLASH_CHANCE,
                tag.m_128441_("misc_value_1")      ? tag.m_128459_("misc_value_1")      : 10.0,
                tag.m_128441_("misc_value_2")      ? tag.m_128459_("misc_value_2")      : 20.0,
                toggles
        );
    }

    /**
     * Writes eight doubles and then one boolean per toggle. With the eight current keys that is 64
     * + 8 = 72 bytes, and the toggle array must have ABILITY_KEYS.length entries to stay in step
     * with decode.
     */
    public static void encode(DomainSettingsSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.domainSize);
        buf.writeDouble(msg.npcDomainSize);
        buf.writeDouble(msg.counterChance);
        buf.writeDouble(msg.counterCooldown);
        buf.writeDouble(msg.counterRadius);
        buf.writeDouble(msg.clashChance);
        buf.writeDouble(msg.misc1);
        buf.writeDouble(msg.misc2);
        for (boolean b : msg.abilityToggles) buf.writeBoolean(b);
    }

    public static DomainSettingsSyncMessage decode(FriendlyByteBuf buf) {
        double domainSize      = buf.readDouble();
        double npcDomainSize   = buf.readDouble();
        double counterChance   = buf.readDouble();
        double counterCooldown = buf.readDouble();
        double counterRadius   = buf.readDouble();
        double clashChance     = buf.readDouble();
        double misc1           = buf.readDouble();
        double misc2           = buf.readDouble();
        boolean[] toggles      = new boolean[ABILITY_KEYS.length];
        // The toggle count comes from ABILITY_KEYS rather than from the buffer, matching how
        // encode writes no length.
        for (int i = 0; i < toggles.length; i++) toggles[i] = buf.readBoolean();
        return new DomainSettingsSyncMessage(domainSize, npcDomainSize,
                counterChance, counterCooldown, counterRadius, clashChance,
                misc1, misc2, toggles);
    }

    public static void handler(DomainSettingsSyncMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The update runs on the client's main thread rather than the network thread, so
        // client-side settings are never changed mid-frame.
        ctx.enqueueWork(() -> ClientDomainSettings.update(msg));
        ctx.setPacketHandled(true);
    }
}
