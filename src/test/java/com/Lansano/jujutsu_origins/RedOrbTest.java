/*
 * Exercises the Red orb through the host mod's Gojo procedures, using the shared test player.
 * setUp snapshots the game, clears the player's messages, makes the player character 5 and sets
 * the technique number attribute to 1, so red() casts from a known state. tearDown restores the
 * snapshot and revokes the BLUE_V2 advancements. Tests then advance the game by ticks and read
 * orbs back from the level's entity list. reds() skips orbs that fail the same check the tests use
 * to see that an orb has faded, so a faded orb drops out of the list.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.Lansano.jujutsu_origins.entity.RedOrbEntity;

import net.mcreator.jujutsukaisen.entity.BlueentityEntity;
import net.mcreator.jujutsukaisen.entity.GojoSatoru2Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.procedures.GojotechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.Gojo_Satoru_tick_2Procedure;
import net.mcreator.jujutsukaisen.procedures.TechniquegojoactivateProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniquegojochargeProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RedOrbTest {

    /**
     * Ids passed to restore so the grants made in the merge test are revoked: the host's Gojo
     * advancement and Blue 2.0.
     */
    private static final String[] BLUE_V2 = {"jujutsu_kaisen:charactergojo_4", "jujutsu_origins:blue_v2"};

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        // Taken before anything below changes, so tearDown can roll each test back to this point.
        saved = save();
        // Emptied so message assertions see only text sent during this test.
        player.receivedMessages().clear();
        player.m_6021_(0.5, 64, 0.5);
        character(player, 5);
        // Every cast in this class runs with this attribute at 1; the tick and character values
        // are varied per test instead.
        attribute(player, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22100_(1);
    }

    @AfterEach
    void tearDown() {
        saved.restore(BLUE_V2);
    }

    /** Red's first tick spawns one orb bound to Gojo; an unmerged red fades after 60 idle ticks. */
    @Test
    void redCastSpawnsOneOrbThatFadesWhenIdle() {
        red();
        RedOrbEntity orb = reds().get(0);
        assertEquals(player.m_20149_(), orb.getPersistentData().m_128461_("caster_uuid"));
        // A nonzero technique tick must not spawn a second orb, because the count check below
        // expects spawning only on tick 0.
        attribute(player, JujutsuKaisenModAttributes.TECHNIQUETICK).m_22100_(1);
        red();
        attribute(player, JujutsuKaisenModAttributes.TECHNIQUETICK).m_22100_(0);
        // Back on tick 0 but as character 4, which must also spawn nothing, so the count stays at
        // the one orb from the first cast.
        character(player, 4);
        red();
        assertEquals(1, reds().size(), "only on tick 0, and only for Gojo");

        // Still present after 60 ticks and gone after 62, so the idle fade lands just after the
        // 60-tick limit.
        game().tick(60);
        assertFalse(orb.m_213877_());
        game().tick(2);
        assertTrue(orb.m_213877_());
    }

    /** The red spins into the caster's Blue 2.0; without the nuke unlock both vanish, no nuke. */
    @Test
    void redAndBlueMergeButTheLockedCasterGetsNoNuke() {
        // Blue 2.0, its host prerequisite, level 60 and 100 CE are all given, but not the Hollow
        // Nuke unlock, so the merge must run and then refuse the nuke.
        grantAdvancements(player, BLUE_V2);
        vars(player).Player_Level = 60;
        vars(player).Technique_Number = 8;
        cursedEnergy(player, 100);
        // Charge followed by activate with technique 8 leaves a blue entity in the level, which
        // the stream below requires or it throws.
        TechniquegojochargeProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        TechniquegojoactivateProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        red();
        RedOrbEntity red = reds().get(0);
        Entity blue = level.entityList().stream().filter(e -> e instanceof BlueentityEntity).findFirst().orElseThrow();

        // The flag is OR-ed in on every tick because it can be seen only while the red still
        // exists; a single check after the loop would always miss it. The loop stops at 300 ticks
        // or as soon as the red is gone.
        boolean spun = false;
        for (int i = 0; i < 300 && !red.m_213877_(); i++) {
            game().tick(1);
            spun |= red.getPersistentData().m_128471_("spinning_merge");
        }
        assertTrue(spun, "the red never spun into the blue");
        assertTrue(red.m_213877_() && blue.m_213877_());
        assertTrue(messages(player).contains("Hollow Nuke is locked."));
        // No entity anywhere in the level may carry the hollow_nuke tag, proving the locked caster
        // got no nuke.
        assertTrue(level.entityList().stream().noneMatch(e -> e.getPersistentData().m_128471_("hollow_nuke")));
    }

    /** NPC: Gojo at 30% health casts a blue and a red, once per cooldown. */
    @Test
    void npcGojoAtLowHealthCastsBlueAndRedOncePerCooldown() {
        // Math.max keeps the clock from moving backwards when earlier tests have already run it
        // past 2000.
        level.setGameTime(Math.max(level.m_46467_(), 2000));
        GojoSatoru2Entity gojo = spawn(JujutsuKaisenModEntities.GOJO_SATORU_2.get(), 5.5, 64, 5.5);
        // At 50% health one NPC tick must cast nothing; the cast starts only at 30%.
        gojo.m_21153_(gojo.m_21233_() * 0.5f);
        npcTick(gojo);
        assertTrue(reds().isEmpty());

        gojo.m_21153_(gojo.m_21233_() * 0.3f);
        // Two ticks in a row still yield exactly one blue and one red, which shows the
        // once-per-cooldown rule.
        npcTick(gojo);
        npcTick(gojo);
        List<Entity> blues = level.entityList().stream().filter(e -> e instanceof BlueentityEntity).toList();
        assertEquals(1, blues.size());
        // The NPC's blue is flagged as a merge candidate and carries Gojo's id under UUID, while
        // the red carries it under caster_uuid.
        assertTrue(blues.get(0).getPersistentData().m_128471_("merge_candidate"));
        assertEquals(gojo.m_20149_(), blues.get(0).getPersistentData().m_128461_("UUID"));
        assertEquals(1, reds().size());
        assertEquals(gojo.m_20149_(), reds().get(0).getPersistentData().m_128461_("caster_uuid"));
    }

    /**
     * Runs the host's Gojo technique procedure as the test player in its level; the attributes set
     * beforehand decide what the call does.
     */
    private void red() {
        GojotechniqueProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    private void npcTick(GojoSatoru2Entity gojo) {
        Gojo_Satoru_tick_2Procedure.execute(level, gojo.m_20185_(), gojo.m_20186_(), gojo.m_20189_(), gojo);
    }

    /**
     * Scanned fresh on each call, so a list taken earlier does not follow later spawns or fades.
     */
    private List<RedOrbEntity> reds() {
        return level.entityList().stream().filter(e -> e instanceof RedOrbEntity && !e.m_213877_())
                .map(RedOrbEntity.class::cast).toList();
    }
}
