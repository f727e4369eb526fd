/*
 * Registers the /ojq command tree with two subcommands, both acting on the static quest state kept
 * in OriginsQuestState. status writes the state summary to the debug log and to the caller, then
 * sends one line for each online player. reset runs through the Sukuna and tropical dimensions,
 * removing quest mobs and resetting each border. It then clears tags on online players and the
 * boss bar, and wipes the shared state last, so the site record is still readable while its mobs
 * are being cleared.
 */
package com.Lansano.jujutsu_origins.commands;

import com.Lansano.jujutsu_origins.procedures.OriginsQuestBossBar;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestDebug;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestResultProcedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestState;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Debug surface for the OJQ saga. Op level 2.
 *   /ojq status  -- dump state + per-player line
 *   /ojq reset   -- purge quest mobs, reset both borders, clear player tags + boss bar + state
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OriginsQuestCommand {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // The requires predicate sits on the root literal, so both subcommands inherit it; a
        // source that fails it cannot run or see either one.
        d.register(Commands.m_82127_("ojq").requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            MinecraftServer server = ctx.getSource().m_81377_();
                            OriginsQuestDebug.log("STATUS " + OriginsQuestState.summary());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("§e[OJQ] " + OriginsQuestState.summary()), false);
                            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                                // The enhanced-for variable is a fresh final binding on each pass,
                                // so each supplier reports its own player.
                                ctx.getSource().m_288197_(() -> Component.m_237113_("§e[OJQ] " + OriginsQuestDebug.playerState(p)), false);
                            }
                            return 1;
                        }))
                .then(Commands.m_82127_("reset")
                        .executes(ctx -> {
                            MinecraftServer server = ctx.getSource().m_81377_();
                            // purge quest mobs in both dimensions (site mob if known, else tag fallback)
                            for (ResourceLocation dim : new ResourceLocation[]{
                                    OriginsQuestState.DIM_SUKUNA, OriginsQuestState.DIM_TROPICAL}) {
                                // Each dimension gets its own try, so a failure in the first
                                // dimension still lets the second be purged, and the player,
                                // boss-bar and state resets below still run.
                                try {
                                    ServerLevel lvl = OriginsQuestState.level(server, dim);
                                    // A dimension whose level cannot be resolved is skipped
                                    // entirely, border reset included.
                                    if (lvl == null) continue;
                                    // The site-specific clear is used only when a site is recorded
                                    // and it lies in this dimension; otherwise mobs are found by
                                    // tag.
                                    if (OriginsQuestState.site != null && OriginsQuestState.site.dim().equals(dim)) {
                                        OriginsQuestState.clearSiteMobs(lvl, OriginsQuestState.site);
                                    } else {
                                        // The fallback searches a box 8000 blocks out from the
                                        // origin in x and z, spanning the level's full height
                                        // bounds; tagged mobs outside that square are left alive.
                                        for (LivingEntity e : lvl.m_6443_(
                                                LivingEntity.class,
                                                new AABB(-8000, lvl.m_141937_(), -8000, 8000, lvl.m_151558_(), 8000),
                                                ent -> ent.m_19880_().contains("origins_quest_mob"))) {
                                            // Removal is wrapped per entity, so one failing mob
                                            // does not stop the rest of the list.
                                            try { e.m_146870_(); } catch (Exception ignored) {}
                                        }
                                    }
                                    // This sits inside the same try as the purge, so if clearing
                                    // mobs throws, this dimension's border is not reset.
                                    OriginsQuestState.resetBorder(server, dim);
                                } catch (Exception ignored) {}
                            }
                            // Only players online now have their tags cleared; offline players
                            // keep theirs.
                            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                                OriginsQuestResultProcedure.clearPlayerTags(p);
                            }
                            // A boss-bar failure is swallowed so the state reset below still
                            // happens.
                            try { OriginsQuestBossBar.clear(server); } catch (Exception ignored) {}
                            OriginsQuestState.reset();
                            OriginsQuestDebug.log("OJQ reset by " + ctx.getSource().m_81368_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[OJQ] quest state reset"), true);
                            return 1;
                        })));
    }
}
