/*
 * Runs the /ojq command as the test player and checks its return value, its chat replies and the
 * static OriginsQuestState. The saved state is taken when the test instance is built, once per
 * test under JUnit's default per-method lifecycle. cleanUp puts back operator level 4 and discards
 * any mobs the test spawned. It also resets the quest state and the arena border before restoring
 * that state.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.Lansano.jujutsu_origins.procedures.OriginsQuestState;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QuestCommandsTest {

    private final ServerPlayer player = TestGame.player();
    private final TestGame.Saved saved = TestGame.save();
    /**
     * The empty list lets cleanUp's forEach run in tests that spawn nothing.
     */
    private List<Entity> spawned = List.of();

    @AfterEach
    void cleanUp() {
        // Operator level 4 is put back because the permission test lowers it to 1.
        TestGame.game().server.setOperatorLevel(player.m_20148_(), 4);
        spawned.forEach(Entity::m_146870_);
        OriginsQuestState.reset();
        OriginsQuestState.resetBorder(TestGame.game().server, OriginsQuestState.DIM_SUKUNA);
        saved.restore();
    }

    /** /ojq status replies with the quest state, then one line for each online player. */
    @Test
    void statusReportsTheQuestStateAndEachPlayer() {
        OriginsQuestState.phase = OriginsQuestState.Phase.COUNTDOWN;
        OriginsQuestState.quest = OriginsQuestState.Q_SHRINE;
        OriginsQuestState.cdLeft = 9;
        // A provisional quest id of 102 should appear in the player's status line as prov=102.
        player.getPersistentData().m_128405_("origins_provisional", 102);
        int before = player.receivedMessages().size();

        // The command returns 1 when it runs. Replies are read only from the messages that arrive
        // after the count taken above.
        assertEquals(1, TestGame.game().command("ojq status"));

        List<String> replies = TestGame.messages(player).subList(before, player.receivedMessages().size());
        assertEquals(List.of("§e[OJQ] " + OriginsQuestState.summary(),
                "§e[OJQ] Dev prov=102 member=false dead=false dim=minecraft:overworld"), replies);
        assertTrue(replies.get(0).startsWith("§e[OJQ] phase=COUNTDOWN quest=102 cd=9 "));
    }

    /** /ojq reset removes quest mobs in both quest worlds, resets the arena border, the players' quest tags and the state. */
    @Test
    void resetPurgesQuestMobsAndClearsBorderTagsAndState() {
        ServerLevel domain = level(OriginsQuestState.DIM_SUKUNA);
        OriginsQuestState.site = new OriginsQuestState.Site(OriginsQuestState.DIM_SUKUNA, 1200, -700, 1200, 80, -700, 80,
                60, 190, 300, 5, "jujutsu_origins:arena", 161, 10, "quest.jujutsu_origins.horde");
        // Once the site's border is set, (0, 64, 0) lies outside it. After the reset it must lie
        // inside again.
        OriginsQuestState.setBorder(TestGame.game().server, OriginsQuestState.site);
        assertFalse(domain.m_6857_().m_61937_(new BlockPos(0, 64, 0)));
        Cursedspiritgradespecial1Entity siteMob = curse(domain, 1220, -700);
        // Only mobs carrying this tag count as quest mobs. wildMob has no tag and must survive the
        // reset.
        siteMob.m_20049_("origins_quest_mob");
        Cursedspiritgradespecial1Entity wildMob = curse(domain, 1210, -700);
        // A tagged mob in the tropical quest dimension checks that reset searches both quest
        // worlds, not only the arena's.
        Cursedspiritgradespecial1Entity strayMob = curse(level(OriginsQuestState.DIM_TROPICAL), -3000, 4000);
        strayMob.m_20049_("origins_quest_mob");
        spawned = List.of(siteMob, wildMob, strayMob);
        OriginsQuestState.phase = OriginsQuestState.Phase.ACTIVE;
        OriginsQuestState.quest = OriginsQuestState.Q_HORDE;
        OriginsQuestState.host = player.m_20148_();
        OriginsQuestState.members.put(player.m_20148_(), new OriginsQuestState.ReturnPoint("minecraft:overworld", 0, 64, 0));
        CompoundTag data = player.getPersistentData();
        // These two persistent tags mark a player as in a quest with a provisional id. Reset must
        // remove both.
        data.m_128379_("jujutsu_origins_in_quest", true);
        data.m_128405_("origins_provisional", 104);

        assertEquals(1, TestGame.game().command("ojq reset"));

        assertTrue(siteMob.m_213877_());
        assertTrue(strayMob.m_213877_());
        assertFalse(wildMob.m_213877_());
        assertTrue(domain.m_6857_().m_61937_(new BlockPos(0, 64, 0)));
        assertEquals(OriginsQuestState.Phase.IDLE, OriginsQuestState.phase);
        assertNull(OriginsQuestState.site);
        assertTrue(OriginsQuestState.members.isEmpty());
        assertFalse(data.m_128441_("jujutsu_origins_in_quest"));
        assertFalse(data.m_128441_("origins_provisional"));
        List<String> messages = TestGame.messages(player);
        assertEquals("§a[OJQ] quest state reset", messages.get(messages.size() - 1));
    }

    /** Below operator level 2 neither branch runs: no reply, and the quest state is left alone. */
    @Test
    void aPlayerBelowOpLevelTwoCannotRunIt() {
        TestGame.game().server.setOperatorLevel(player.m_20148_(), 1);
        OriginsQuestState.phase = OriginsQuestState.Phase.ACTIVE;
        int before = player.receivedMessages().size();

        // A return of 0 with no [OJQ] reply shows the permission check stopped both subcommands
        // before they ran.
        assertEquals(0, TestGame.game().command("ojq status"));
        assertEquals(0, TestGame.game().command("ojq reset"));

        assertEquals(OriginsQuestState.Phase.ACTIVE, OriginsQuestState.phase);
        assertTrue(TestGame.messages(player).subList(before, player.receivedMessages().size()).stream()
                .noneMatch(m -> m.contains("[OJQ]")));
    }

    private static ServerLevel level(ResourceLocation dimension) {
        // Builds the dimension key from its id and looks up the server's loaded level for it.
        return TestGame.game().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension));
    }

    private static Cursedspiritgradespecial1Entity curse(ServerLevel level, double x, double z) {
        Cursedspiritgradespecial1Entity mob = JujutsuKaisenModEntities.CURSEDSPIRITGRADESPECIAL_1.get().m_20615_(level);
        // Each curse is placed at Y 80 with zero rotation before being added to the level.
        mob.m_7678_(x, 80, z, 0f, 0f);
        level.m_7967_(mob);
        return mob;
    }
}
