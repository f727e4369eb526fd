/*
 * Runs one tick of a fixed seven-wave quest on the shared OriginsQuestState. It applies the same
 * site, level and result guards and the same wipe check as the survival variant. Each time the
 * site is empty and spawnLock is clear it advances through waves 1 to FINAL_WAVE, topping up waves
 * that stall, and clearing the final wave is the win. Unlike the survival variant, the timer
 * running out with no result is a loss. That check comes after the wave logic, so a win on the
 * same tick stands. Rosters are fixed offsets passed through the clamping spawnEntity overload to
 * spawnMob, while the other overload builds and tags an entity itself and falls back to a summon
 * command.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.events.OriginsQuestDeathTracker;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class OriginsQuest12Procedure {
    public static final String MOB_TAG = "origins_quest_mob";
    /**
     * Last wave number. Once wave reaches it, execute stops spawning new waves and treats an
     * empty, unlocked site as the win.
     */
    public static final int FINAL_WAVE = 7;

    public static void execute(MinecraftServer server) {
        OriginsQuestState.Site site = OriginsQuestState.site;
        if (site == null) return;
        ServerLevel arena = OriginsQuestState.level(server, site.dim());
        if (arena == null) return;
        if (OriginsQuestState.result != 0) return;

        // Loss check first, grace-gated so a death right after launch doesn't fail the run.
        if (serverTickGraceElapsed(server) && allMembersDead(server)) {
            OriginsQuestState.result = 2;
            OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
            OriginsQuestState.endTick = 0; OriginsQuestState.endAcc = 0;
            OriginsQuestDebug.log("Q12 WIPE at wave " + OriginsQuestState.wave);
            return;
        }

        int alive = OriginsQuestState.countSiteMobs(arena, site);
        ServerPlayer anchor = OriginsQuestState.anchorPlayer(server);
        OriginsQuestState.waveAge++;
        // Local snapshot used for the branch choice; a new wave number written below takes effect
        // only on the next call.
        int wave = OriginsQuestState.wave;
        // For example, at wave 6 with the site cleared, wave 7 spawns here. On later calls wave
        // equals FINAL_WAVE and control falls to the win or final top-up branches.
        if (wave < FINAL_WAVE) {
            // spawnLock blocks a new wave for 40 ticks after any spawn, so a zero count just after
            // spawning cannot skip waves.
            if (alive == 0 && OriginsQuestState.spawnLock == 0) {
                int next = wave + 1;
                OriginsQuestState.wave = next;
                OriginsQuestState.progress = next;
                OriginsQuestState.spawnLock = 1; OriginsQuestState.spawnLockTick = 0; OriginsQuestState.waveAge = 0;
                OriginsQuestDebug.log("Q12 spawn wave " + next);
                spawnWave(arena, site, anchor, next);
            } else if (alive > 0 && alive < 24 && OriginsQuestState.waveAge > OriginsQuestState.WAVE_TIMEOUT_MAZE_TIDE) {
                // Reinforce a wave that has stalled for 60s.
                OriginsQuestState.spawnLock = 1; OriginsQuestState.spawnLockTick = 0; OriginsQuestState.waveAge = 0;
                OriginsQuestDebug.log("Q12 reinforce wave " + Math.max(1, wave) + " (alive=" + alive + ")");
                // Math.max(1, wave) makes a wave-0 top-up the same size as wave 1: min(3 + 1, 8) =
                // 4 mobs.
                spawnReinforcement(arena, site, anchor, Math.max(1, wave));
            }
        } else if (alive == 0 && OriginsQuestState.spawnLock == 0) {
            OriginsQuestState.progress = FINAL_WAVE;
            OriginsQuestState.result = 1;
            OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
            OriginsQuestState.endTick = 0; OriginsQuestState.endAcc = 0;
            OriginsQuestDebug.log("Q12 WIN");
        } else if (alive < 24 && OriginsQuestState.waveAge > OriginsQuestState.WAVE_TIMEOUT_MAZE_TIDE) {
            OriginsQuestState.spawnLock = 1; OriginsQuestState.spawnLockTick = 0; OriginsQuestState.waveAge = 0;
            OriginsQuestDebug.log("Q12 reinforce wave " + FINAL_WAVE + " (alive=" + alive + ")");
            spawnReinforcement(arena, site, anchor, 1);
        }

        // The result == 0 guard matters because a win set above in this same call keeps result 1.
        // Only a run still undecided is failed by the timer.
        if (OriginsQuestState.timerLeft <= 0 && OriginsQuestState.result == 0) {
            OriginsQuestState.result = 2;
            OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
            OriginsQuestState.endTick = 0; OriginsQuestState.endAcc = 0;
            OriginsQuestDebug.log("Q12 TIMEOUT");
        }

        // spawnLockTick is 0 on the spawn call and becomes 1 here, so the lock clears on the call
        // where the tick counter reaches 41.
        if (OriginsQuestState.spawnLock == 1) {
            OriginsQuestState.spawnLockTick++;
            if (OriginsQuestState.spawnLockTick > 40) OriginsQuestState.spawnLock = 0;
        }
    }

    /**
     * Returns true if any LivingEntity carrying MOB_TAG, for which m_6084_() is true, is inside a
     * square of half-width mobBoxHalf around the site center across the level's vertical bounds.
     * An exception counts as no mob.
     */
    private static boolean hasQuestMob(ServerLevel arena, OriginsQuestState.Site site) {
        try {
            double cx = site.centerX(), cz = site.centerZ(), half = site.mobBoxHalf();
            AABB box = new AABB(cx - half, arena.m_141937_(), cz - half,
                                cx + half, arena.m_151558_(), cz + half);
            List<LivingEntity> list = arena.m_6443_(LivingEntity.class, box,
                e -> e.m_19880_().contains(MOB_TAG) && e.m_6084_());
            return !list.isEmpty();
        } catch (Exception ignored) { return false; }
    }

    // Fixed roster per wave, placed around the anchor player (clamped to the arena).
    private static void spawnWave(ServerLevel arena, OriginsQuestState.Site site,
            ServerPlayer anchor, int wave) {
        // This is the same clamp as the survival variant: structSize 64 gives inset 24, so the
        // roster center stays within center ± 24. The fixed offsets below, up to 32 blocks, are
        // clamped again by spawnEntity.
        double inset = site.structSize() / 2.0 - 8.0;
        double ax = anchor != null ? anchor.m_20185_() : site.spawnX();
        double az = anchor != null ? anchor.m_20189_() : site.spawnZ();
        double cx = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax));
        double cz = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az));
        try {
            // Each case spawns its roster once, and a wave number outside 1 to 7 hits default and
            // spawns nothing. An exception from any spawn skips the rest of that roster.
            switch (wave) {
                case 1: { // 3 grade-3 chaff
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_31", cx + 18, cz +  6);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_32", cx - 18, cz -  6);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_33", cx +  6, cz - 18);
                    break;
                }
                case 2: { // 4 grade-3
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_34", cx + 22, cz + 10);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_35", cx - 22, cz - 10);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_36", cx + 10, cz - 22);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_37", cx - 10, cz + 22);
                    break;
                }
                case 3: { // 3 grade-2
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_21", cx + 24, cz);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_23", cx - 24, cz);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_24", cx, cz + 24);
                    break;
                }
                case 4: { // grade-3 + grade-2 mix
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_39",  cx + 26, cz + 12);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_310", cx - 26, cz - 12);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_312", cx + 12, cz - 26);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_21",  cx - 12, cz + 26);
                    break;
                }
                case 5: { // special + grade-2 pair
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgradespecial_1", cx, cz);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_23", cx + 24, cz + 24);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_24", cx - 24, cz - 24);
                    break;
                }
                case 6: { // grade-2 + grade-3 mix
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_25",       cx + 28, cz + 8);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursed_spirit_grade_22",      cx - 28, cz - 8);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_33",        cx + 8,  cz - 28);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_36",        cx - 8,  cz + 28);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_39",        cx,      cz - 32);
                    break;
                }
                // FINAL_WAVE is a compile-time constant, so it can label this case. Changing it to
                // a number another case already uses would make the switch fail to compile.
                case FINAL_WAVE: { // FINAL: Dagon + grade-1 escort
                    spawnEntity(arena, site, "jujutsu_kaisen:dagon",               cx,       cz);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_12", cx + 20,  cz + 20);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_15", cx - 20,  cz + 20);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_16", cx + 20,  cz - 20);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_17", cx - 20,  cz - 20);
                    spawnEntity(arena, site, "jujutsu_kaisen:cursedspiritgrade_11", cx,       cz + 28);
                    break;
                }
                default: break;
            }
        } catch (Exception ignored) {}
    }

    // Top-up: alternating grade-3 chaff on a ring around the anchor player, clamped to the arena.
    private static void spawnReinforcement(ServerLevel arena, OriginsQuestState.Site site,
            ServerPlayer anchor, int wave) {
        double inset = site.structSize() / 2.0 - 8.0;
        double ax = anchor != null ? anchor.m_20185_() : site.spawnX();
        double az = anchor != null ? anchor.m_20189_() : site.spawnZ();
        ax = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax));
        az = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az));
        try {
            // The count is 3 + wave capped at 8, the angle steps by 137 degrees from a wave * 53
            // start, and the radius cycles 10, 15, 20. For wave 1 that gives 4 mobs at 53° r10,
            // 190° r15, 327° r20 and 104° r10, with even indexes taking one grade-3 id and odd
            // indexes the other.
            int chaff = Math.min(3 + wave, 8);
            for (int i = 0; i < chaff; i++) {
                double ang = Math.toRadians((wave * 53 + i * 137) % 360);
                double rad = 10 + (i % 3) * 5;
                double x = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax + Math.cos(ang) * rad));
                double z = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az + Math.sin(ang) * rad));
                String id = (i % 2 == 0) ? "jujutsu_kaisen:cursedspiritgrade_33" : "jujutsu_kaisen:cursedspiritgrade_34";
                OriginsQuestState.spawnMob(arena, site, id, x, site.mobY(), z, anchor);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reports a wipe only when at least one online member exists and every one is either
     * m_21224_() true or marked dead by the death tracker. An empty member list returns false.
     */
    private static boolean allMembersDead(MinecraftServer server) {
        boolean anyTracked = false;
        for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
            anyTracked = true;
            boolean deadFlag = OriginsQuestDeathTracker.isMarkedDead(sp);
            if (!sp.m_21224_() && !deadFlag) return false;
        }
        return anyTracked;
    }

    // Ignore wipes during the first 3s after launch.
    private static boolean serverTickGraceElapsed(MinecraftServer server) {
        // A launchTick of 0 means no launch is recorded and keeps this false. Launch 1000 passes
        // once the server counter reaches 1060.
        long launch = OriginsQuestState.launchTick;
        return launch > 0 && (server.m_129921_() - launch) >= 60;
    }

    /**
     * Adds MOB_TAG and "cursed_spirit" via m_20049_, matching the Tags the summon fallback below
     * writes.
     */
    private static void tagQuestMob(Entity e) {
        e.m_20049_(MOB_TAG);
        try { e.m_20049_("cursed_spirit"); } catch (Exception ignored) {}
    }

    // Clamp roster offsets to the arena (4 blocks in from the walls) before spawning.
    private static void spawnEntity(ServerLevel lvl, OriginsQuestState.Site site, String id, double x, double z) {
        // The inset here is 4 blocks in from the half-size rather than 8. With structSize 64, a
        // point at cx + 28, where cx is already center + 24, ends at center + 28 instead of center
        // + 52.
        double inset = site.structSize() / 2.0 - 4.0;
        x = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, x));
        z = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, z));
        // Y always comes from site.mobY(); only x and z come from the roster.
        OriginsQuestState.spawnMob(lvl, site, id, x, site.mobY(), z,
                OriginsQuestState.anchorPlayer(lvl.m_7654_()));
    }

    private static void spawnEntity(ServerLevel lvl, String id, double x, double y, double z) {
        try {
            // Resolves the id through the Forge entity registry. If it resolves and m_20615_
            // returns an entity, that path tags, configures and adds it, then returns; the summon
            // fallback runs only when either step gives null.
            EntityType<?> type =
                    ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
            if (type != null) {
                Entity e = type.m_20615_(lvl);
                if (e != null) {
                    // Yaw is a random float from the level's random source times 360; pitch is 0.
                    e.m_7678_(x, y, z, lvl.m_213780_().m_188501_() * 360f, 0f);
                    tagQuestMob(e);
                    try {
                        // The questentity attribute is looked up separately. If it is not
                        // registered, the entity is not a LivingEntity or the attribute instance
                        // is null, the entity still spawns without it. An exception here is
                        // swallowed before m_7967_ adds the entity.
                        Attribute qAttr =
                            ForgeRegistries.ATTRIBUTES.getValue(
                                new ResourceLocation("jujutsu_kaisen:questentity"));
                        if (qAttr != null && e instanceof LivingEntity le) {
                            AttributeInstance inst =
                                le.m_21051_(qAttr);
                            if (inst != null) inst.m_22100_(1.0);
                        }
                    } catch (Exception ignored) {}
                    lvl.m_7967_(e);
                    return;
                }
            }
            // Fallback: summon command with tag SNBT.
            CommandSourceStack src =
                lvl.m_7654_().m_129893_()
                    .m_81327_(lvl).m_81324_();
            // The fallback runs a summon command from the server's command source bound to this
            // level. Coordinates are cast to int, which truncates toward zero, so x = -3.7 becomes
            // -3, and the SNBT writes the same two tags as tagQuestMob.
            int res = lvl.m_7654_().m_129892_().m_230957_(src,
                "summon " + id + " " + (int) x + " " + (int) y + " " + (int) z
                + " {Tags:[\"cursed_spirit\",\"" + MOB_TAG + "\"]}");
            // A command result of 0 or less is logged as a failed spawn.
            if (res <= 0) OriginsQuestDebug.log("Q12 SPAWN-FAIL id=" + id
                + " @ " + (int) x + "," + (int) y + "," + (int) z);
        } catch (Exception e) {
            // Exceptions from either spawn path are logged with their message instead of
            // propagating to spawnWave.
            OriginsQuestDebug.log("Q12 SPAWN-ERR id=" + id + " err=" + e.getMessage());
        }
    }
}
