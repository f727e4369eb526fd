package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.Lansano.jujutsu_origins.events.LobbyStructureHandler;
import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.List;
import java.util.Set;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The lobby structure's data file is not in the first commit, so the test registers the structure (as its data pack
 * would) and puts a start of it in a chunk with a walled room (as world generation would).
 */
class LobbyStructureTest {

    private static final BlockPos PAD = new BlockPos(2005, 1, 2005);
    private TestGame.Saved saved;
    private ServerPlayer player;
    private ServerLevel level;
    private Structure lobby;

    @BeforeEach
    void generateLobby() {
        saved = TestGame.save();
        player = TestGame.player();
        level = player.m_284548_();
        Registry<Structure> structures = Registry.of(Registries.f_256944_);
        lobby = structures.m_7745_(LobbyStructureHandler.LOBBY_ID);
        if (lobby == null) {
            lobby = structures.put(LobbyStructureHandler.LOBBY_ID, new Structure() { });
        }
        room(Blocks.f_50069_.m_49966_());
        ChunkPos chunk = new ChunkPos(PAD);
        level.m_6325_(chunk.f_45578_, chunk.f_45579_).putStructureStart(lobby,
                new StructureStart(lobby, chunk, new BoundingBox(2000, 0, 2000, 2010, 10, 2010)));
        player.m_6034_(2005, 1, 2009);
    }

    @AfterEach
    void tearDown() {
        ChunkPos chunk = new ChunkPos(PAD);
        level.m_6325_(chunk.f_45578_, chunk.f_45579_).putStructureStart(lobby, null);
        room(Blocks.f_50016_.m_49966_());
        level.m_7731_(PAD, Blocks.f_50016_.m_49966_(), 3);
        saved.restore();
    }

    private void room(BlockState state) {
        for (int x = 2000; x <= 2010; x++) {
            for (int z = 2000; z <= 2010; z++) {
                level.m_7731_(new BlockPos(x, 0, z), state, 3);
                level.m_7731_(new BlockPos(x, 4, z), state, 3);
            }
        }
    }

    private List<EntityType<?>> lobbyNpcs() {
        return level.entityList().stream().filter(e -> e.m_19880_().contains("origins_lobby_npc")).<EntityType<?>>map(Entity::m_6095_).toList();
    }

    /** A player near the lobby gets its loot chest in the room and Yaga, Nanami and Shoko stationed around it, once. */
    @Test
    void lobbyIsSetUpOnce() {
        for (int i = 0; i < 100 && level.m_8055_(PAD).m_60734_() != Blocks.f_50087_; i++) {
            TestGame.game().tick(1);
        }
        assertSame(Blocks.f_50087_, level.m_8055_(PAD).m_60734_());
        assertEquals(LobbyStructureHandler.LOOT_TABLE, ((RandomizableContainerBlockEntity) level.m_7702_(PAD)).lootTable());
        Set<EntityType<?>> stationed = Set.of(JujutsuKaisenModEntities.YAGA_MASAMICHI_1.get(),
                JujutsuKaisenModEntities.NANAMIKENTO_1.get(), ModEntities.SHOKO.get());
        assertEquals(stationed, Set.copyOf(lobbyNpcs()));

        TestGame.game().tick(100);
        assertEquals(3, lobbyNpcs().size());
    }
}
