/*
 * Finds the first lobby start chunk from the placement of the LOBBY_ID structure set and teleports
 * the player 3 blocks short of the pad along x. It then ticks up to 101 times until the expected
 * block appears at the pad. The chest there must hold exactly three non-empty stacks, each one of
 * three items, and entities tagged origins_lobby_npc must be exactly Yaga, Nanami and Shoko. The
 * player then leaves for the origin and returns from the other side along z; after 100 ticks the
 * count of lobby NPCs must still be 3, so setup happens only once.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.events.LobbyStructureHandler;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;

import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The lobby of the shipped data: its structure set puts the first start (region 0, 0) where the player goes with /tp. */
class LobbyStructureTest {

    private static List<EntityType<?>> lobbyNpcs(ServerLevel level) {
        // Returns one type per tagged entity and keeps duplicates, so the size check below catches
        // a second setup.
        return level.entityList().stream().filter(e -> e.m_19880_().contains("origins_lobby_npc")).<EntityType<?>>map(Entity::m_6095_).toList();
    }

    /** The room's chest, filled from its loot table, and Yaga, Nanami and Shoko are set up once; coming back sets up nothing more. */
    @Test
    void lobbyIsSetUpOnce() {
        TestGame.Saved saved = TestGame.save();
        ServerLevel level = TestGame.player().m_284548_();
        ChunkPos start = Registry.of(Registries.STRUCTURE_SET).m_7745_(LobbyStructureHandler.LOBBY_ID).placement().startChunk(0, 0);
        // The pad sits 4 blocks into the start chunk on x and z at y = 1; for a start chunk (2, 3)
        // it would be (36, 1, 52).
        BlockPos pad = new BlockPos(start.f_45578_ * 16 + 4, 1, start.f_45579_ * 16 + 4);
        // The command result must be 1 for the teleport to count as done.
        assertEquals(1, TestGame.game().command("tp " + (pad.m_123341_() - 3) + " 1 " + pad.m_123343_()));
        for (int i = 0; i < 101 && level.m_8055_(pad).m_60734_() != Blocks.f_50087_; i++) {
            TestGame.game().tick(1);
        }
        assertSame(Blocks.f_50087_, level.m_8055_(pad).m_60734_());
        Container chest = (Container) level.m_7702_(pad);
        // Collects the item of every non-empty slot; the set check only needs each item to be one
        // of the three, so a repeated item would still pass.
        List<Item> loot = IntStream.range(0, chest.m_6643_()).mapToObj(chest::m_8020_).filter(s -> !s.m_41619_()).map(ItemStack::m_41720_).toList();
        assertEquals(3, loot.size());
        assertTrue(Set.of(ModItems.ORIGINS_QUEST_BOOK.get(), ModItems.CURSED_COMPASS.get(), ModItems.BULLET_ITEM.get()).containsAll(loot));
        assertEquals(Set.of(JujutsuKaisenModEntities.YAGA_MASAMICHI_1.get(), JujutsuKaisenModEntities.NANAMIKENTO_1.get(), ModEntities.SHOKO.get()),
                Set.copyOf(lobbyNpcs(level)));

        TestGame.game().command("tp 0 1 0");
        TestGame.game().tick(1);
        // Returning 3 blocks off the pad along z, a different side from the first approach, so the
        // second visit sets up nothing new.
        TestGame.game().command("tp " + pad.m_123341_() + " 1 " + (pad.m_123343_() + 3));
        TestGame.game().tick(100);
        assertEquals(3, lobbyNpcs(level).size());
        saved.restore();
    }
}
