/*
 * Checks two data-driven features on the running test server: the nanami_combo advancement that
 * unlocks Nanami's slot 6, and the quest reset command across both quest dimensions. This class
 * takes no snapshot. It records the player level before each test, and cleanUp revokes both
 * advancements, resets the character, slot and level, and discards every entity made through
 * spawn.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.Lansano.jujutsu_origins.procedures.OriginsQuestState;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataFilesTest {

    private static final ResourceLocation COMBO = new ResourceLocation("jujutsu_origins", "nanami_combo");
    private static final ResourceLocation PARENT = new ResourceLocation("jujutsu_kaisen", "characternanami_1");

    private final List<Entity> spawned = new ArrayList<>();
    private double oldLevel;

    @BeforeEach
    void keepLevel() {
        // Only the level is kept; cleanUp sets the character and slot back to 0.
        oldLevel = TestGame.vars(TestGame.player()).Player_Level;
    }

    @AfterEach
    void cleanUp() {
        ServerPlayer player = TestGame.player();
        revoke(player, COMBO);
        revoke(player, PARENT);
        TestGame.character(player, 0);
        JujutsuKaisenModVariables.PlayerVariables vars = TestGame.vars(player);
        vars.Technique_Number = 0;
        vars.Player_Level = oldLevel;
        spawned.forEach(Entity::m_146870_);
    }

    /** The skill tick grants nanami_combo only once the host's Nanami advancement is done, which unlocks slot 6. */
    @Test
    void skillTickGrantsTheComboAdvancementAndUnlocksTheSlot() {
        ServerPlayer player = TestGame.player();
        JujutsuKaisenModVariables.PlayerVariables vars = TestGame.vars(player);
        // Character 10 with slot 6 at level 35; each 20-tick wait lets the skill tick run before
        // the name is computed.
        TestGame.character(player, 10);
        vars.Technique_Number = 6;
        vars.Player_Level = 35;

        TestGame.game().tick(20);
        // Recomputes the technique name, which shows ??? while the slot is locked.
        PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
        assertFalse(done(player, COMBO), "no grant without the parent advancement");
        assertEquals("\u00a77\u00a7l???", vars.Technique_Name);

        Advancement parent = advancement(player, PARENT);
        // Awards every criterion of the parent advancement, which completes it, so the next skill
        // tick can grant the combo.
        parent.getCriteria().forEach(c -> player.m_8960_().m_135988_(parent, c));
        TestGame.game().tick(20);
        PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
        assertTrue(done(player, COMBO));
        assertEquals("\u00a7e\u00a7l7:3 Ratio Beatdown: \u00a76Combo", vars.Technique_Name);
    }

    /** Both quest dimensions are levels: "ojq reset" finds each and discards only its tagged quest mobs. */
    @Test
    void questResetPurgesQuestMobsInBothDimensions() {
        TestGame.game();
        List<Entity> tagged = new ArrayList<>();
        for (ResourceLocation dim : new ResourceLocation[] { OriginsQuestState.DIM_SUKUNA, OriginsQuestState.DIM_TROPICAL }) {
            // Each quest dimension id must resolve to a loaded level.
            ServerLevel level = TestGame.game().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
            assertNotNull(level, dim.toString());
            tagged.add(spawn(level, "origins_quest_mob"));
        }
        ServerLevel domain = OriginsQuestState.level(TestGame.game().server, OriginsQuestState.DIM_SUKUNA);
        // An entity without the quest tag in the same dimension, which the reset must leave.
        Entity bystander = spawn(domain, "bystander");

        assertEquals(1, TestGame.game().command("ojq reset"));
        // Every tagged mob is removed; the failure message names its dimension.
        tagged.forEach(e -> assertTrue(e.m_213877_(), e.m_9236_().m_46472_().m_135782_().toString()));
        assertFalse(bystander.m_213877_());
    }

    private Entity spawn(ServerLevel level, String tag) {
        // Every marker uses the same entity type and position and differs only by tag, so the
        // reset has to choose by tag.
        Entity e = EntityType.f_20529_.m_20615_(level);
        e.m_6034_(100, 70, 100);
        e.m_20049_(tag);
        level.m_7967_(e);
        // Recorded so cleanUp discards it even when the reset did not.
        spawned.add(e);
        return e;
    }

    /**
     * Fails the test, naming the id, when the server has no such advancement.
     */
    private static Advancement advancement(ServerPlayer player, ResourceLocation id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
        assertNotNull(adv, id.toString());
        return adv;
    }

    private static boolean done(ServerPlayer player, ResourceLocation id) {
        // True once the player's progress on the advancement is complete.
        return player.m_8960_().m_135996_(advancement(player, id)).m_8193_();
    }

    /**
     * Revokes every criterion of the advancement; an unknown id is skipped, so cleanUp doesn't
     * fail on it.
     */
    private static void revoke(ServerPlayer player, ResourceLocation id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
        if (adv != null) {
            adv.getCriteria().forEach(c -> player.m_8960_().m_135998_(adv, c));
        }
    }
}
