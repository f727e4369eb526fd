/*
 * Tests the addon's spawn eggs by using them through the client as the test player, then finding
 * the single spawned mob at an exact position. Sukuna finger eggs set a name, a finger tag, health
 * and attack scaled per finger, and effects. The form they spawn depends on the finger count. NPC
 * eggs spawn their registered entity type. Positions start from the player's place at 300.5,
 * 300.5. Each block use goes through useOnTop, which stands and aims so the click hits the top
 * face of a floor block at height -1. cleanUp clears the flag the creative test sets, then
 * restores the snapshot.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;

import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.entity.Sukuna2Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpawnEggsTest {

    private final ServerPlayer player = TestGame.player();
    private final TestGame.Saved saved = TestGame.save();

    @BeforeEach
    void setUp() {
        player.m_7678_(300.5, 0, 300.5, 0f, 0f);
    }

    @AfterEach
    void cleanUp() {
        // Reset because the 15-finger test sets it, and with it left on, later uses would not
        // spend the egg.
        player.m_150110_().f_35937_ = false;
        saved.restore();
    }

    /** A 5-finger egg used in the air spawns a Sukuna three blocks ahead, named, scaled and buffed for 5 fingers. */
    @Test
    void fingerEggSpawnsAFingerScaledSukuna() {
        // A stack of 2 makes use visible: one egg is spent and 1 is left.
        ItemStack egg = new ItemStack(ModItems.SUKUNA_5_FINGER.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, egg);
        // One tick first, so the newly held stack has reached the client before use() is sent.
        TestGame.game().tick(1);

        TestGame.game().use();

        Sukuna1Entity sukuna = only(Sukuna1Entity.class, new Vec3(300.5, 1, 303.5));
        assertEquals("Sukuna (5 Fingers)", sukuna.m_7770_().getString());
        assertEquals(5, sukuna.getPersistentData().m_128451_("jujutsu_origins:fingers"));
        // Health grows by 43.1579 per finger after the first: 5 fingers gives 290 + 4 × 43.1579 ≈
        // 462.63, and the Sukuna starts at that full value.
        assertEquals(290 + 4 * 43.1579, sukuna.m_21233_(), 0.01);
        assertEquals(sukuna.m_21233_(), sukuna.m_21223_());
        assertEquals(1, egg.m_41613_());

        // The effects and attributes are checked a tick after the spawn.
        TestGame.game().tick(1);
        assertEquals(2, sukuna.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals(2, sukuna.m_21124_(MobEffects.f_19606_).m_19564_());
        // Attack grows by 0.0868 per finger after the first: 0.25 + 4 × 0.0868 = 0.5972.
        assertEquals(0.25 + 4 * 0.0868, sukuna.m_21133_(JujutsuKaisenModAttributes.ATTACK.get()), 1e-9);
        assertEquals(5, sukuna.m_21133_(JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get()));
    }

    /** From 15 fingers the egg spawns Sukuna's second form; on a block it spawns on the clicked face; creative keeps the egg. */
    @Test
    void fifteenFingerEggOnABlockSpawnsTheSecondForm() {
        // This flag keeps the single egg in the stack, and the count of 1 asserted below relies on
        // it.
        player.m_150110_().f_35937_ = true;
        ItemStack egg = new ItemStack(ModItems.SUKUNA_15_FINGER.get());
        player.m_21008_(InteractionHand.MAIN_HAND, egg);

        useOnTop(new BlockPos(310, -1, 296));

        Sukuna2Entity sukuna = only(Sukuna2Entity.class, new Vec3(310.5, 0, 296.5));
        assertEquals("Sukuna (15 Fingers)", sukuna.m_7770_().getString());
        // 15 fingers gives 290 + 14 × 43.1579 ≈ 894.21.
        assertEquals(290 + 14 * 43.1579, sukuna.m_21233_(), 0.01);
        assertEquals(1, egg.m_41613_());
    }

    /** Each NPC egg spawns its NPC on the clicked face and is used up. */
    @Test
    void npcEggsSpawnTheirNpc() {
        // Map.of has no fixed iteration order, so each egg gets its own column 10 blocks from the
        // last; the order never decides which mob is found where.
        Map<RegistryObject<Item>, RegistryObject<? extends EntityType<?>>> eggs = Map.of(
                ModItems.MAI_ZENIN_SPAWN_EGG, ModEntities.MAI_ZENIN,
                ModItems.MIWA_SPAWN_EGG, ModEntities.MIWA,
                ModItems.URAUME_SPAWN_EGG, ModEntities.URAUME,
                ModItems.SHOKO_SPAWN_EGG, ModEntities.SHOKO,
                ModItems.JUREI_KUCHISAKE_ONNA_SPAWN_EGG, ModEntities.JUREI_KUCHISAKE_ONNA,
                ModItems.EYE_CURSE_SPAWN_EGG, ModEntities.EYE_CURSE);
        int x = 320;
        for (Map.Entry<RegistryObject<Item>, RegistryObject<? extends EntityType<?>>> e : eggs.entrySet()) {
            ItemStack egg = new ItemStack(e.getKey().get());
            player.m_21008_(InteractionHand.MAIN_HAND, egg);

            useOnTop(new BlockPos(x, -1, 300));

            Mob npc = only(Mob.class, new Vec3(x + 0.5, 0, 300.5));
            // The failure message carries the item id, so a wrong or missing spawn names the egg
            // at fault.
            assertSame(e.getValue().get(), npc.m_6095_(), e.getKey().getId().toString());
            assertTrue(egg.m_41619_(), e.getKey().getId().toString());
            x += 10;
        }
    }

    /** Stands two blocks north of the floor block and right-clicks its top with what the player holds. */
    private void useOnTop(BlockPos pos) {
        player.m_6021_(pos.m_123341_() + 0.5, 0, pos.m_123343_() - 1.5);
        TestGame.game().tick(1);
        // The aim point lies on the top face, at height 0, of the floor block, 0.2 past its centre
        // on the far side from the player.
        TestGame.lookAt(pos.m_123341_() + 0.5, 0, pos.m_123343_() + 0.7);
        TestGame.game().use();
    }

    private <T extends Entity> T only(Class<T> type, Vec3 at) {
        // A 0.01 box around the exact spot, excluding players, must hold one entity of the given
        // type; zero or duplicates fail with the list printed.
        List<T> found = player.m_9236_().m_6443_(type, new AABB(at, at).m_82400_(0.01), e -> !(e instanceof ServerPlayer));
        assertEquals(1, found.size(), "one " + type.getSimpleName() + " at " + at + ": " + found);
        return found.get(0);
    }
}
