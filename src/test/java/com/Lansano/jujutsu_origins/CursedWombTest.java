/*
 * Covers the Cursed Womb outside item use: the Choso drop chance from ServerConfig, the Death
 * Painting pool in chest loot tables, the poison that the host's cursedblood damage type applies
 * for players who have eaten paintings, and how womb progress survives respawn and character
 * changes. Tests write the eaten count straight into persistent data under
 * CursedWombUtil.KEY_EATEN instead of eating, and build damage sources and second players by hand.
 * The snapshot taken when each test instance is built is restored after the test.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.Lansano.jujutsu_origins.config.ServerConfig;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.utils.CursedWombUtil;
import com.mojang.authlib.GameProfile;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CursedWombTest {

    private final ServerPlayer player = TestGame.player();
    private final TestGame.Saved saved = TestGame.save();

    @AfterEach
    void tearDown() {
        saved.restore();
    }

    /**
     * A second server player with a random id, only constructed here, used as the victim so the
     * shared test player can be the attacker.
     */
    private ServerPlayer otherPlayer() {
        return new ServerPlayer(TestGame.game().server, TestGame.game().server.m_129783_(),
                new GameProfile(UUID.randomUUID(), "Other"));
    }

    /**
     * Looks up the cursedblood damage type in the level's registry and makes a source whose
     * attacker is the test player, so the test player's eaten count decides the poison.
     */
    private DamageSource cursedBlood() {
        Registry<DamageType> types = player.m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        return new DamageSource(types.m_246971_(ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("jujutsu_kaisen", "cursedblood"))), player);
    }

    /** Choso drops a Death Painting at the configured chance; a chance of 0 drops none. */
    @Test
    void chosoDropsADeathPaintingAtTheConfiguredChance() {
        // Chance 1.0 must drop exactly one and chance 0.0 none; the two Chosos stand 40 and 50
        // blocks away, so each search box around a body sees only that Choso's drops.
        assertEquals(1, paintingsDroppedByChoso(1.0, 40));
        assertEquals(0, paintingsDroppedByChoso(0.0, 50));
    }

    private int paintingsDroppedByChoso(double chance, double dx) {
        // The configured chance is kept so it can be put back after the kill.
        double was = ServerConfig.CURSED_WOMB_CHOSO_DROP_CHANCE.get();
        ServerConfig.CURSED_WOMB_CHOSO_DROP_CHANCE.set(chance);
        LivingEntity choso = TestGame.spawn(JujutsuKaisenModEntities.CHOSO_ENTITY.get(), player.m_20185_() + dx,
                player.m_20186_(), player.m_20189_());
        // A 100-point hit, which the test relies on to kill Choso so its drop rolls with the
        // chance set above.
        choso.m_6469_(player.m_269291_().m_269425_(), 100);
        // Set back before counting; the drop was already made during the hit.
        ServerConfig.CURSED_WOMB_CHOSO_DROP_CHANCE.set(was);
        // Counts painting item entities within 2 blocks of Choso's bounding box.
        return player.m_9236_().m_6443_(ItemEntity.class, choso.m_20191_().m_82400_(2),
                i -> i.item().m_41720_() == ModItems.CURSED_WOMB_DEATH_PAINTING.get()).size();
    }

    /** As the server starts, the Death Painting pool joins the overworld and host chest tables, not the nether's; it rolls at the chest chance. */
    @Test
    void chestTablesLoadWithTheDeathPaintingPool() {
        LootDataManager loot = TestGame.game().server.lootData();
        // Pool counts as this test server loads the tables: none in the nether bridge table and
        // one in the host's chest_normal_2.
        assertEquals(0, loot.getLootTable(new ResourceLocation("chests/nether_bridge")).pools().size());
        assertEquals(1, loot.getLootTable(new ResourceLocation("jujutsu_kaisen", "chests/chest_normal_2")).pools().size());
        LootTable dungeon = loot.getLootTable(new ResourceLocation("chests/simple_dungeon"));
        long paintings = 0;
        // 1000 rolls of the dungeon table; at 8% about 80 paintings are expected, and the 40 to
        // 130 window allows for random spread.
        for (int i = 0; i < 1000; i++) {
            paintings += dungeon.getRandomItems(player.m_217043_()).stream()
                    .filter(s -> s.m_41720_() == ModItems.CURSED_WOMB_DEATH_PAINTING.get()).count();
        }
        assertTrue(paintings > 40 && paintings < 130, "8% of 1000 chests, got " + paintings);
    }

    private MobEffectInstance hitWithCursedBlood(LivingEntity victim) {
        // Zeroed before each hit, so repeated calls on the same victim, as in the second poison
        // test, each register.
        victim.f_19802_ = 0;
        // 1 damage is enough; only the effect left behind is checked, null when none was applied.
        victim.m_6469_(cursedBlood(), 1);
        return victim.m_21124_(JujutsuKaisenModMobEffects.DEATH_PAINTINGS_POISON.get());
    }

    /** A blood technique hit from a player who has eaten wombs poisons, longer and harder with more wombs. */
    @Test
    void cursedBloodFromAWombEaterPoisons() {
        player.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, 3);
        MobEffectInstance poison = hitWithCursedBlood(otherPlayer());
        // With three wombs eaten, the poison lasts 170 ticks at amplifier 1.
        assertEquals(170, poison.m_19557_());
        assertEquals(1, poison.m_19564_());
    }

    /** No wombs eaten, or a victim who carries the paintings, means no poison. */
    @Test
    void noPoisonWithoutWombsOrAgainstAPaintingCarrier() {
        ServerPlayer victim = otherPlayer();
        assertNull(hitWithCursedBlood(victim));
        player.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, 3);
        // CURSEDWOMBDEATHPAINTINGS at 1 marks the victim as a carrier, which blocks the poison
        // even though the attacker has now eaten three.
        victim.m_21051_(JujutsuKaisenModAttributes.CURSEDWOMBDEATHPAINTINGS.get()).m_22100_(1);
        assertNull(hitWithCursedBlood(victim));
    }

    /** Choso dies and respawns: the new player keeps the womb progress, and Choso's damage bonus comes back with it. */
    @Test
    void respawnKeepsWombProgressAndChosoBonus() {
        TestGame.character(player, 13);
        player.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, 3);
        player.getPersistentData().m_128405_(CursedWombUtil.KEY_CHOSO_STACKS, 2);
        // Kills the player and respawns through the game, which makes a new ServerPlayer;
        // TestGame.player() then returns that one.
        player.m_6074_();
        TestGame.game().respawn();
        ServerPlayer revived = TestGame.player();
        assertNotSame(player, revived);
        assertEquals(3, CursedWombUtil.getEaten(revived));
        AttributeInstance attack = revived.m_21051_(JujutsuKaisenModAttributes.ATTACK.get());
        // The bonus is the gap between the total and the base value: 2 stacks × 0.12 = 0.24.
        assertEquals(0.24, attack.m_22135_() - attack.m_22115_(), 1e-9, "0.12 attack per Choso stack");
        // Cleared from the revived player so the bonus doesn't carry into later tests.
        attack.m_22120_(CursedWombUtil.CHOSO_DAMAGE_UUID);
    }

    /** Leaving Yuji or Choso wipes womb progress; switching between the two keeps it. */
    @Test
    void leavingACompatibleCharacterWipesProgress() {
        TestGame.character(player, 1);
        player.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, 3);
        // Each 10-tick wait lets the game react to the character set before it; going from 1 to 13
        // keeps the count at 3.
        TestGame.game().tick(10);
        TestGame.character(player, 13);
        TestGame.game().tick(10);
        assertEquals(3, CursedWombUtil.getEaten(player));

        // Character 2 is neither Yuji nor Choso, so after its ticks the count is wiped to 0.
        TestGame.character(player, 2);
        TestGame.game().tick(10);
        assertEquals(0, CursedWombUtil.getEaten(player));
    }
}
