/*
 * Two END-phase server player tick handlers share this class. onPlayerTick advances an active
 * Shrine Combo by calling SukunaShrineComboProcedure.execute each tick. onStandaloneDomainCast
 * handles standalone Sukuna players only. It uses a latch in persistent data to send a cast
 * animation when Domain_expansion_idle turns on and to ring a bell when it turns off. While the
 * level-4 domain effect lasts, it spawns a shrine whenever none is found and a 100-tick cooldown
 * has passed. spawnShrine positions that shrine from the DOMAINX/Y/Z attributes and records its
 * UUID under symbol_domain, which later ticks read to decide whether a shrine is still live.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.procedures.SukunaShrineComboProcedure;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import java.util.Iterator;
import java.util.function.Consumer;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.entity.MalevolentShrineEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps an active Shrine Combo ticking for its caster, and drives the
 * Malevolent Shrine domain for standalone Sukuna players: cast animation,
 * opening bell, and spawning one shrine per caster while the level-4
 * Domain Expansion effect is active.
 */
@SuppressWarnings("null")
@Mod.EventBusSubscriber
public class SukunaComboTickHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null) return;
        if (player.m_9236_().m_5776_()) return;
        // execute is called only while isActive reports a combo, so players not mid-cast pay just
        // this one check per tick.
        if (SukunaShrineComboProcedure.isActive(player)) {
            SukunaShrineComboProcedure.execute(
                player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        }
    }

    @SubscribeEvent
    public static void onStandaloneDomainCast(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null) return;
        if (player.m_9236_().m_5776_()) return;
        if (!(player instanceof ServerPlayer sp)) return;
        // Players who are not standalone return here, so none of the latch, bell or shrine
        // handling below touches them.
        if (!StandaloneSukunaUtil.isStandalone(sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;

        // This tag holds every piece of state the handler carries between ticks: the cast latch,
        // the tracked shrine UUID and the spawn cooldown.
        CompoundTag pd = sp.getPersistentData();

        // Domain_expansion_idle going true marks the cast start; going false
        // again marks the end of the cast.
        boolean idling = pd.m_128471_("Domain_expansion_idle");

        // sukuna_domain_cast_mark latches the edge so each branch fires once per cast rather than
        // every tick. Example: with the idle flag false, true, true, false on four ticks, the
        // start branch runs on tick 2, nothing runs on tick 3, and the end branch runs on tick 4.
        if (idling && !pd.m_128471_("sukuna_domain_cast_mark")) {
            pd.m_128379_("sukuna_domain_cast_mark", true);

            System.out.println("[Origins][DomainTrace] CAST start for " + sp.m_36316_().getName());

            // Play the cast animation on every connected client.
            try {
                // The catch wraps the whole loop, so an exception on one connection stops the
                // sends to the connections after it.
                for (Connection con : sl.m_7654_().m_129919_().m_184193_()) {
                    if (!con.m_129537_() && con.m_129536_()) {
                        JujutsuKaisenMod.PACKET_HANDLER.sendTo(
                            new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(
                                Component.m_237113_("malevolent_shrine3"),
                                sp.m_19879_(), true),
                            con,
                            NetworkDirection.PLAY_TO_CLIENT);
                    }
                }
            } catch (Exception ignored) {}
        } else if (!idling && pd.m_128471_("sukuna_domain_cast_mark")) {
            // Clearing the mark re-arms the start branch for the next cast.
            pd.m_128379_("sukuna_domain_cast_mark", false);

            // ── Domain OPEN BELL — rung when the cast ends with the domain active.
            try {
                // The bell rings only if the domain effect is present when the cast ends; an end
                // without the effect just resets the mark.
                if (sp.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) {
                    System.out.println("[Origins][DomainTrace] OPENED for " + sp.m_36316_().getName());
                    SoundEvent openBell =
                        ForgeRegistries.SOUND_EVENTS.getValue(
                            new ResourceLocation("jujutsu_kaisen", "bell1"));
                    // If the sound lookup gives null, the bell is skipped instead of throwing.
                    if (openBell != null) {
                        sl.m_5594_(null,
                            BlockPos.m_274561_(
                                sp.m_20185_(), sp.m_20186_(), sp.m_20189_()),
                            openBell, SoundSource.NEUTRAL, 3f, 1f);
                    }
                }
            } catch (Exception ignored) {}
        }

        // This block runs on every tick for standalone players, independent of which latch branch
        // ran above.
        try {
            MobEffectInstance domFx = sp.m_21124_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
            // Only L4 domains have a shrine.
            if (domFx != null && domFx.m_19564_() == 4) {
                boolean hasLive = false;

                try {
                    // First check: the entity found for the stored symbol_domain id counts only if
                    // it is still alive.
                    if (pd.m_128403_("symbol_domain")) {
                        Entity tracked = sl.m_8791_(pd.m_128342_("symbol_domain"));
                        hasLive = (tracked != null && tracked.m_6084_());
                    }
                } catch (Exception ignored) {}

                // Fallback: look for a live shrine owned by this player within 64 blocks.
                if (!hasLive) {
                    // When the stored id is missing or stale, this searches a 64-block box around
                    // the player for a live shrine whose UUID tag equals the value spawnShrine
                    // stamps from this player. The first match is recorded again under
                    // symbol_domain, so later ticks find it through the first check.
                    try {
                        Iterator<MalevolentShrineEntity> it =
                            sl.m_6443_(
                                MalevolentShrineEntity.class,
                                new AABB(sp.m_20182_(), sp.m_20182_()).m_82400_(64.0),
                                s -> s.m_6084_() && sp.m_20149_().equals(s.getPersistentData().m_128461_("UUID"))).iterator();
                        if (it.hasNext()) {
                            Entity e = it.next();
                            pd.m_128359_("symbol_domain", e.m_20149_());
                            hasLive = true;
                        }
                    } catch (Exception ignored) {}
                }

                // Spawn only if no shrine exists and the 100-tick spawn cooldown has passed.
                long now = sl.m_46467_();
                // The cooldown is stored as an absolute game time. A spawn at time 1000 stores
                // 1100, so a shrine that is gone by 1050 is not replaced until 1100. The deadline
                // is written before spawnShrine runs, so a spawn that fails also waits out the
                // full 100 ticks.
                if (!hasLive && now >= pd.m_128454_("sukuna_shrine_spawn_cd")) {
                    pd.m_128356_("sukuna_shrine_spawn_cd", now + 100);
                    System.out.println("[Origins][DomainTrace] SHRINE SPAWN for " + sp.m_36316_().getName());
                    spawnShrine(sl, sp);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Spawn one Malevolent Shrine entity at the player's picked domain
     * coords and tag it with the owner's UUID.
     */
    private static void spawnShrine(ServerLevel sl, ServerPlayer sp) {
        try {
            // Domain coords
            AttributeInstance dxA = sp.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
            AttributeInstance dyA = sp.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
            AttributeInstance dzA = sp.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
            // Without all three domain attributes there is no position for the shrine, so nothing
            // spawns and the caller's cooldown still applies.
            if (dxA == null || dyA == null || dzA == null) return;

            CompoundTag pd = sp.getPersistentData();
            // domain_mx and domain_mz scale the -9 offset below. With DOMAINX at 100 and domain_mx
            // at 1, the shrine's x is 100 + 1 × -9 = 91, while y takes DOMAINY unchanged.
            double mx = pd.m_128459_("domain_mx");
            double mz = pd.m_128459_("domain_mz");

            // Domain spawn offset — 9 blocks against the stored domain direction.
            double sx = dxA.m_22135_() + (mx * -9.0);
            double sy = dyA.m_22135_();
            double sz = dzA.m_22135_() + (mz * -9.0);

            // Spawn the shrine entity at the picked coords.
            Entity shrine = ((EntityType<?>)
                    JujutsuKaisenModEntities.MALEVOLENT_SHRINE.get())
                    .m_262451_(sl, null, (Consumer) null,
                        BlockPos.m_274561_(sx, sy, sz),
                        MobSpawnType.MOB_SUMMONED, false, false);

            // A null result returns before symbol_domain is written, so later ticks find no live
            // shrine and retry once the cooldown ends.
            if (shrine == null) return;

            // Random initial rotation, re-aligned to the player's facing below.
            shrine.m_146922_(sl.m_213780_().m_188501_() * 360f);

            if (shrine instanceof LivingEntity shrineLe && !shrineLe.m_9236_().m_5776_()) {
                shrineLe.m_7292_(new MobEffectInstance(
                    MobEffects.f_19609_, 1, 1, false, false));

                try {
                    AttributeInstance hp =
                        shrineLe.m_21051_(Attributes.f_22276_);
                    if (hp != null) {
                        // This has its own try, as do the animation call and the bell, so a
                        // failure in any of these steps still lets the shrine be added to the
                        // level.
                        hp.m_22100_(1_000_000.0);
                        shrineLe.m_21153_(1_000_000f);
                    }
                } catch (Exception ignored) {}
            }

            // Play the shrine's spawn animation.
            if (shrine instanceof MalevolentShrineEntity mse) {
                try {
                    mse.setAnimation("spawn_animation_one");
                } catch (Exception ignored) {}
            }

            // Tag the shrine's UUID into the player persistent data
            pd.m_128359_("symbol_domain", shrine.m_20149_());

            // Stamp the owner UUID
            shrine.getPersistentData().m_128359_("UUID", sp.m_20149_());

            // Face the domain to match the player's yaw
            shrine.m_146922_(sp.m_146908_());
            shrine.m_146926_(sp.m_146909_());
            if (shrine instanceof LivingEntity shrineLe2) {
                shrineLe2.f_20885_ = sp.m_146908_();
                shrineLe2.f_20883_ = sp.m_146908_();
            }

            // The shrine is added only after its owner tag, tracked UUID and facing are set, so it
            // enters the level already linked to the caster the liveness checks look for.
            sl.m_7967_(shrine);

            // Domain SPAWN BELL — rung at the shrine's position once it is placed.
            try {
                // This second bell rings at the computed spawn point, whereas the open bell rings
                // at the caster when the cast ends.
                SoundEvent spawnBell =
                    ForgeRegistries.SOUND_EVENTS.getValue(
                        new ResourceLocation("jujutsu_kaisen", "bell1"));
                if (spawnBell != null) {
                    sl.m_5594_(null,
                        BlockPos.m_274561_(
                            sx, sy, sz),
                        spawnBell, SoundSource.NEUTRAL, 3f, 1f);
                }
            } catch (Exception ignored) {}

        } catch (Exception e) {
            // No-op safety net
        }
    }
}
