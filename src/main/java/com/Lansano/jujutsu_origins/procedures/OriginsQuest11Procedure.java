/*
 * Runs one tick of an open-ended survival quest on the shared OriginsQuestState. Once a site and
 * its level resolve and no result is set, it checks for a party wipe (loss, result 2), then for an
 * expired timer (win, result 1). Otherwise it spawns the next wave when the site is empty, or tops
 * up a wave that has stalled. Wave size grows with the wave number through spawnWave. spawnLock,
 * spawnLockTick and waveAge live in the shared state and advance on each call, so execute must be
 * called repeatedly for the lock and the timeout to progress. The wipe check runs before the timer
 * check, so a wipe on the tick the timer reaches zero is a loss.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.events.OriginsQuestDeathTracker;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class OriginsQuest11Procedure {
    /**
     * Tag string that marks quest mobs; hasQuestMob filters on it and tagQuestMob applies it.
     */
    public static final String MOB_TAG = "origins_quest_mob";

    /**
     * Rotating pools of entity ids. spawnWave and spawnReinforcement index them modulo their
     * length, so adding or removing an entry changes which mob a given wave and slot receives.
     */
    private static final String[] GRADE3 = {
        "jujutsu_kaisen:cursedspiritgrade_31", "jujutsu_kaisen:cursedspiritgrade_32",
        "jujutsu_kaisen:cursedspiritgrade_33", "jujutsu_kaisen:cursedspiritgrade_34",
        "jujutsu_kaisen:cursedspiritgrade_35", "jujutsu_kaisen:cursedspiritgrade_36",
        "jujutsu_kaisen:cursedspiritgrade_37", "jujutsu_kaisen:cursedspiritgrade_39",
        "jujutsu_kaisen:cursedspiritgrade_310", "jujutsu_kaisen:cursedspiritgrade_311"
    };
    private static final String[] GRADE2 = {
        "jujutsu_kaisen:cursedspiritgrade_21", "jujutsu_kaisen:cursedspiritgrade_23",
        "jujutsu_kaisen:cursedspiritgrade_24", "jujutsu_kaisen:cursed_spirit_grade_22"
    };
    private static final String[] SPECIALS = {
        "jujutsu_kaisen:jogo", "jujutsu_kaisen:mahito", "jujutsu_kaisen:hanami"
    };

    public static void execute(MinecraftServer server) {
        OriginsQuestState.Site site = OriginsQuestState.site;
        if (site == null) return;
        ServerLevel arena = OriginsQuestState.level(server, site.dim());
        if (arena == null) return;
        // A nonzero result means the outcome is already decided, so from then on every call
        // returns here and leaves all wave state untouched.
        if (OriginsQuestState.result != 0) return;

        // Loss = the whole party is dead (grace-gated right after launch).
        if (serverTickGraceElapsed(server) && allMembersDead(server)) {
            OriginsQuestState.result = 2;
            OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
            OriginsQuestState.endTick = 0; OriginsQuestState.endAcc = 0;
            OriginsQuestDebug.log("Q11 WIPE at wave " + OriginsQuestState.wave);
            return;
        }
        // Surviving until the timer runs out counts as a win.
        if (OriginsQuestState.timerLeft <= 0) {
            OriginsQuestState.result = 1;
            OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
            OriginsQuestState.endTick = 0; OriginsQuestState.endAcc = 0;
            OriginsQuestDebug.log("Q11 TIME-SURVIVED at wave " + OriginsQuestState.wave);
            return;
        }

        int alive = OriginsQuestState.countSiteMobs(arena, site);
        ServerPlayer anchor = OriginsQuestState.anchorPlayer(server);
        // waveAge counts calls since the last spawn. It is reset to 0 whenever a wave or
        // reinforcement spawns, and is compared with WAVE_TIMEOUT_SHRINE below.
        OriginsQuestState.waveAge++;
        // The site must be empty and spawnLock must be 0. For the 40 ticks after any spawn no new wave
        // starts, so a zero count just after spawning cannot chain wave after wave.
        if (alive == 0 && OriginsQuestState.spawnLock == 0) {
            // The wave number continues from whatever the shared state holds, so from 0 the first
            // empty check gives wave 1; progress mirrors the wave number.
            int next = OriginsQuestState.wave + 1;
            OriginsQuestState.wave = next;
            OriginsQuestState.progress = next;
            OriginsQuestState.spawnLock = 1; OriginsQuestState.spawnLockTick = 0; OriginsQuestState.waveAge = 0;
            OriginsQuestDebug.log("Q11 spawn wave " + next);
            spawnWave(arena, site, anchor, next);
        } else if (alive > 0 && alive < 24 && OriginsQuestState.waveAge > OriginsQuestState.WAVE_TIMEOUT_SHRINE) {
            // Reinforce a wave that has stalled for 45s.
            OriginsQuestState.spawnLock = 1; OriginsQuestState.spawnLockTick = 0; OriginsQuestState.waveAge = 0;
            OriginsQuestDebug.log("Q11 reinforce wave " + OriginsQuestState.wave + " (alive=" + alive + ")");
            // The alive < 24 bound means a crowded site is never topped up. Math.max(1, ...) keeps
            // the top-up at least min(2 + 1, 8) = 3 mobs, even if tagged mobs are alive while wave
            // is still 0.
            spawnReinforcement(arena, site, anchor, Math.max(1, OriginsQuestState.wave));
        }

        if (OriginsQuestState.spawnLock == 1) {
            OriginsQuestState.spawnLockTick++;
            // On the spawn tick itself spawnLockTick is already 1, so spawnLock clears on the tick spawnLockTick
            // reaches 41.
            if (OriginsQuestState.spawnLockTick > 40) OriginsQuestState.spawnLock = 0;
        }
    }

    /**
     * Returns true if any LivingEntity carrying MOB_TAG, for which m_6084_() is true, is inside a
     * square of half-width mobBoxHalf around the site center spanning the level's vertical bounds.
     * Any exception counts as no mob.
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

    // Wave-scaled roster spread on a ring around the anchor player, clamped to the arena.
    private static void spawnWave(ServerLevel arena, OriginsQuestState.Site site,
            ServerPlayer anchor, int wave) {
        // The ring center is the anchor player's position, or the site spawn point when there is
        // no anchor, clamped to center ± inset. With structSize 64 the inset is 24, so an anchor
        // 40 blocks east of center is pulled back to 24.
        double ax = anchor != null ? anchor.m_20185_() : site.spawnX();
        double az = anchor != null ? anchor.m_20189_() : site.spawnZ();
        double inset = site.structSize() / 2.0 - 8.0;
        ax = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax));
        az = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az));
        // bx and bz are copies because ax and az are reassigned above, and a lambda may only
        // capture effectively final locals.
        double bx = ax;
        double bz = az;
        // The angle steps by 137 degrees per index and the radius cycles 8, 13, 18 by index % 3.
        // For seed 1 the first three points are 47° at 8, 184° at 13 and 321° at 18 blocks, each
        // clamped to the arena like the center.
        BiFunction<Integer, Integer, double[]> ringPos = (seed, index) -> {
            double ang = Math.toRadians((seed * 47 + index * 137) % 360);
            double rad = 8 + (index % 3) * 5;
            double x = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, bx + Math.cos(ang) * rad));
            double z = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, bz + Math.sin(ang) * rad));
            return new double[]{ x, z };
        };
        // Any exception ends the remaining spawns of this call without reaching execute.
        try {
            int idx = 0;
            // The grade-3 count is 2 + wave capped at 8, so wave 1 gets 3 and waves 6 and up get
            // 8. The pool index starts at wave, so each wave rotates the first id.
            int chaff = Math.min(2 + wave, 8);
            for (int i = 0; i < chaff; i++) {
                double[] p = ringPos.apply(wave, idx++);
                OriginsQuestState.spawnMob(arena, site, GRADE3[(wave + i) % GRADE3.length], p[0], site.mobY(), p[1], anchor);
            }
            // From wave 2 on, wave - 1 grade-2 mobs are added, up to 4. They use seed offset 100
            // so their angles differ from the chaff's, and idx keeps counting, so their radii
            // continue the 8/13/18 cycle.
            if (wave >= 2) {
                int heavies = Math.min(wave - 1, 4);
                for (int i = 0; i < heavies; i++) {
                    double[] p = ringPos.apply(wave + 100, idx++);
                    OriginsQuestState.spawnMob(arena, site, GRADE2[(wave + i) % GRADE2.length], p[0], site.mobY(), p[1], anchor);
                }
            }
            // Every third wave adds one special, cycling through SPECIALS: wave 3 takes index 0,
            // wave 6 index 1, wave 9 index 2, and wave 12 index 0 again.
            if (wave % 3 == 0) {
                double[] p = ringPos.apply(wave + 200, idx++);
                OriginsQuestState.spawnMob(arena, site, SPECIALS[((wave / 3) - 1) % SPECIALS.length], p[0], site.mobY(), p[1], anchor);
            }
            // Every fifth wave adds one more fixed id. Wave 15 hits both branches, giving 8 + 4 +
            // 1 + 1 = 14 mobs.
            if (wave % 5 == 0) {
                double[] p = ringPos.apply(wave + 300, idx++);
                OriginsQuestState.spawnMob(arena, site, "jujutsu_kaisen:cursedspiritgradespecial_1", p[0], site.mobY(), p[1], anchor);
            }
        } catch (Exception ignored) {}
    }

    // Mid-wave top-up: grade-3 chaff on a ring around the anchor player.
    private static void spawnReinforcement(ServerLevel arena, OriginsQuestState.Site site,
            ServerPlayer anchor, int wave) {
        // Uses the same count and ring formula as spawnWave's grade-3 group for this wave (seed =
        // wave, index = i). The top-up therefore reuses those slots and ids, centered on the
        // anchor's current position.
        try {
            double ax = anchor != null ? anchor.m_20185_() : site.spawnX();
            double az = anchor != null ? anchor.m_20189_() : site.spawnZ();
            double inset = site.structSize() / 2.0 - 8.0;
            ax = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax));
            az = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az));
            int chaff = Math.min(2 + wave, 8);
            for (int i = 0; i < chaff; i++) {
                double ang = Math.toRadians((wave * 47 + i * 137) % 360);
                double rad = 8 + (i % 3) * 5;
                double x = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax + Math.cos(ang) * rad));
                double z = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az + Math.sin(ang) * rad));
                OriginsQuestState.spawnMob(arena, site, GRADE3[(wave + i) % GRADE3.length], x, site.mobY(), z, anchor);
            }
        } catch (Exception ignored) {}
    }

    // True only when at least one online member was checked and every one of them is dead or marked dead.
    private static boolean allMembersDead(MinecraftServer server) {
        boolean anyTracked = false;
        for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
            anyTracked = true;
            // A member counts as dead if m_21224_() is true or the death tracker has marked them;
            // either signal alone is enough.
            boolean deadFlag = OriginsQuestDeathTracker.isMarkedDead(sp);
            if (!sp.m_21224_() && !deadFlag) return false;
        }
        return anyTracked;
    }

    // Ignore wipes during the first 3s after launch.
    private static boolean serverTickGraceElapsed(MinecraftServer server) {
        long launch = OriginsQuestState.launchTick;
        // An unset launchTick of 0 keeps this false. With launch at 1000 it turns true once the
        // server counter reaches 1060.
        return launch > 0 && (server.m_129921_() - launch) >= 60;
    }

    /**
     * Adds MOB_TAG and "cursed_spirit" through m_20049_, the same pair the summon fallback in the
     * fixed-wave quest writes into Tags.
     */
    private static void tagQuestMob(Entity e) {
        e.m_20049_(MOB_TAG);
        try { e.m_20049_("cursed_spirit"); } catch (Exception ignored) {}
    }

    /**
     * Delegates to spawnMob with the shared site and the anchor player resolved from lvl's server.
     */
    private static void spawnEntity(ServerLevel lvl, String id, double x, double y, double z) {
        OriginsQuestState.spawnMob(lvl, OriginsQuestState.site, id, x, y, z,
                OriginsQuestState.anchorPlayer(lvl.m_7654_()));
    }
}
