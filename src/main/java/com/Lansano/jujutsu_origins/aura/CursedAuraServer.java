package com.Lansano.jujutsu_origins.aura;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.CursedAuraSyncMessage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Persists each player's cursed-aura settings under their persistent data
 * (PlayerPersisted) and sends them to tracking clients and a freshly joined
 * player so every client can render everyone's aura.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class CursedAuraServer {

    /**
     * Stored inside the "PlayerPersisted" compound rather than directly on the persistent data.
     */
    private static final String KEY = "jo_cursed_aura";

    private static CompoundTag persisted(ServerPlayer p) {
        CompoundTag root = p.getPersistentData();
        // Creates the compound on first use so load and store always work on the same stored child
        // tag.
        if (!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted", new CompoundTag());
        return root.m_128469_("PlayerPersisted");
    }

    public static CursedAuraSettings load(ServerPlayer p) {
        // An entry without "rgb" falls back to defaults() in fromTag.
        return CursedAuraSettings.fromTag(persisted(p).m_128469_(KEY));
    }

    public static void store(ServerPlayer p, CursedAuraSettings s) {
        // Only saves; clients learn of the change only when broadcast is called afterwards.
        persisted(p).m_128365_(KEY, s.toTag());
    }

    public static void broadcast(ServerPlayer p) {
        // Sends to p and to every client currently tracking p.
        AddonNetworkHandler.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new CursedAuraSyncMessage(p.m_20148_(), load(p)));
    }

    /** Push a joining player's aura to everyone tracking them (and themself). */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) broadcast(sp);
    }

    /** Tell a player about settings of players entering their tracking range. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        // Only player targets carry an aura; the message goes to the one viewer who just began
        // tracking.
        if (e.getTarget() instanceof ServerPlayer target && e.getEntity() instanceof ServerPlayer viewer) {
            AddonNetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> viewer),
                    new CursedAuraSyncMessage(target.m_20148_(), load(target)));
        }
    }

    /** Carry aura settings across death/respawn by copying them to the clone. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // Only the aura entry is copied into the clone's "PlayerPersisted"; a player with no saved
        // entry keeps the clone's defaults.
        if (e.getOriginal().getPersistentData().m_128441_("PlayerPersisted")) {
            CompoundTag old = e.getOriginal().getPersistentData().m_128469_("PlayerPersisted");
            if (old.m_128441_(KEY) && e.getEntity() instanceof ServerPlayer sp) {
                persisted(sp).m_128365_(KEY, old.m_128469_(KEY).m_6426_());
            }
        }
    }
}
