/*
 * Drives Megumi (character 12) through Shadow Merge in a running game: holding sneak inside a
 * domain effect, sneak-right-clicking a shikigami she owns, and being hit inside a domain. Each
 * test reads the shadow state from her persistent data, along with game mode, position and the
 * last chat message. setUp puts her at a fixed spot with a black divine dog two blocks along x
 * that is marked as hers. tearDown undoes the character, sneak, game mode, health and the granted
 * advancements.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SummonSelectMessage;

import net.mcreator.jujutsukaisen.entity.DivinedogblackEntity;
import net.mcreator.jujutsukaisen.entity.Nanamikento1Entity;
import net.mcreator.jujutsukaisen.entity.RabbitEscapeEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MegumiShadowsTest {

    private static final String MERGE = "jujutsu_origins:shadow_merge";
    private static final String RABBIT = "jujutsu_kaisen:charactermegumi_5";
    /**
     * This is an integer key in the player's persistent data. The tests expect 0 out of the
     * shadow, 1 sunk in a domain shadow and 2 hidden inside a shikigami.
     */
    private static final String STATE = "JujutsuOriginsShadowState";
    /**
     * This position is written in both sneak-into-domain tests and written again in tearDown, so
     * no later test keeps it.
     */
    private static final BlockPos ROOF = new BlockPos(0, 70, 0);

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    private TestGame.Saved saved;
    private DivinedogblackEntity dog;

    @BeforeEach
    void setUp() {
        saved = save();
        player.receivedMessages().clear();
        player.m_6021_(0.5, 64, 0.5);
        character(player, 12);
        dog = spawn(JujutsuKaisenModEntities.DIVINEDOGBLACK.get(), 2.5, 64, 0.5);
        // The dog counts as hers when its persistent "UUID" double holds the bits of the high half
        // of her UUID. The gate test swaps in 1.0 to make it belong to someone else.
        dog.getPersistentData().m_128347_("UUID", Double.longBitsToDouble(player.m_20148_().getMostSignificantBits()));
    }

    @AfterEach
    void tearDown() {
        // She is set back to character 0, the sneak is released and one tick runs before game mode
        // and health are set. The next test therefore starts in survival at full health.
        level.m_7731_(ROOF, Blocks.f_50016_.m_49966_(), 3);
        character(player, 0);
        game().sneak(false);
        game().tick(1);
        player.m_143403_(GameType.SURVIVAL);
        player.m_21153_(player.m_21233_());
        // This hands restore the two advancement ids that the tests grant.
        saved.restore(MERGE, RABBIT);
    }

    /** In a domain, 60 ticks of sneaking sink Megumi into her shadow; she ambushes the foe in sight. */
    @Test
    void sneakHoldInADomainSinksIntoTheShadowAndAmbushesTheFoeInSight() {
        grantAdvancements(player, MERGE);
        level.m_7731_(ROOF, Blocks.f_50069_.m_49966_(), 3);
        Nanamikento1Entity foe = spawn(JujutsuKaisenModEntities.NANAMIKENTO_1.get(), 0.5, 64, 10.5);
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), 400, 0));
        // Holding sneak for the full 60 ticks does not sink her yet. The state changes only on the
        // tick after the sneak is released.
        game().sneak(true);
        game().tick(60);
        assertEquals(GameType.SURVIVAL, player.gameType());
        game().sneak(false);
        game().tick(1);
        assertEquals(GameType.SPECTATOR, player.gameType());
        assertEquals(1, player.getPersistentData().m_128451_(STATE));

        // Twenty ticks in the shadow bring her out in survival at state 0. She is placed 1.5
        // blocks short of the foe on z: 10.5 - 1.5 = 9.0.
        game().tick(20);
        assertEquals(GameType.SURVIVAL, player.gameType());
        assertEquals(0, player.getPersistentData().m_128451_(STATE));
        assertEquals(foe.m_20189_() - 1.5, player.m_20189_(), 1e-6, "behind the foe");
        assertEquals("Ambush on Kento Nanami!", lastMessage(player));
    }

    /** Sneak-right-clicking the shikigami she summoned merges Megumi into it; an item use brings her out. */
    @Test
    void sneakRightClickOnHerShikigamiMergesAndAnItemUseLeaves() {
        grantAdvancements(player, MERGE, RABBIT);
        cursedEnergy(player, 1000);
        player.m_6853_(true);
        AddonNetworkHandler.CHANNEL.sendToServer(new SummonSelectMessage(5, 1));
        game().tick(3);
        // The summon appears within three ticks. orElseThrow fails the test if no rabbit shikigami
        // exists.
        Entity rabbit = level.entityList().stream().filter(RabbitEscapeEntity.class::isInstance).findFirst().orElseThrow();
        // game().use() below uses this item in hand, and that use is what brings her out.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42406_));
        game().sneak(true);
        rightClick(rabbit);
        game().sneak(false);
        // The sneak-right-click alone sets state 2; no domain effect is involved here.
        assertEquals(2, player.getPersistentData().m_128451_(STATE));
        assertTrue(lastMessage(player).startsWith("You hide in "), lastMessage(player));
        // The shikigami is moved to x 6.5 and given the fixed 0f value, then one tick runs; her x
        // matching 6.5 shows she is carried along with it.
        rabbit.m_6021_(6.5, 64, 0.5);
        rabbit.m_146922_(0f);
        game().tick(1);
        assertEquals(6.5, player.m_20185_(), 1e-9, "she rides inside the shikigami");

        game().use();
        assertEquals(0, player.getPersistentData().m_128451_(STATE));
        assertEquals("You emerge from your shikigami's shadow.", lastMessage(player));
        // She comes out 2.0 blocks ahead of the shikigami on z, given the 0f value set above.
        assertEquals(2.0, player.m_20189_() - rabbit.m_20189_(), 1e-6, "out in front of the shikigami");
    }

    /** A sneak begun outside a domain and held on into one sinks her at once, its bar full. */
    @Test
    void aSneakHeldOnIntoADomainSinksHerAtOnce() {
        grantAdvancements(player, MERGE);
        level.m_7731_(ROOF, Blocks.f_50069_.m_49966_(), 3);
        // She sneaks for a hundred ticks outside any domain. Once the effect is added, the time
        // already held counts, so within two ticks the state is 1 with no release needed, unlike
        // the first test.
        game().sneak(true);
        game().tick(100);
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), 400, 0));
        game().tick(2);
        assertEquals(1, player.getPersistentData().m_128451_(STATE));
    }

    /** Hit in a domain, Megumi sometimes dodges into the shadow and, 5 ticks later, behind her attacker. */
    @Test
    void hitInADomainIsSometimesDodgedBehindTheAttacker() {
        grantAdvancements(player, MERGE);
        Nanamikento1Entity foe = spawn(JujutsuKaisenModEntities.NANAMIKENTO_1.get(), 0.5, 64, 5.5);
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), 400, 0));
        boolean dodged = false;
        // The dodge is random, so up to 80 hits are tried. Health is refilled before each hit, and
        // a hit that leaves health at its maximum counts as a dodge.
        for (int i = 0; i < 80 && !dodged; i++) {
            player.m_21153_(player.m_21233_());
            player.f_19802_ = 0;
            player.m_6469_(level.m_269111_().m_269333_(foe), 2);
            dodged = player.m_21223_() == player.m_21233_();
        }
        assertTrue(dodged, "no dodge in 80 hits");
        // After a dodge she stays in the shadow for 5 ticks. She then appears 1.5 blocks short of
        // the foe on z: 5.5 - 1.5 = 4.0.
        assertEquals(GameType.SPECTATOR, player.gameType(), "in the shadow for 5 ticks");
        game().tick(5);
        assertEquals(GameType.SURVIVAL, player.gameType());
        assertEquals(foe.m_20189_() - 1.5, player.m_20189_(), 1e-6);
        assertEquals("Ambush on Kento Nanami!", lastMessage(player));
    }

    /** Gates: the shadow_merge unlock, her own shikigami, the off switch. */
    @Test
    void mergeNeedsTheUnlockHerOwnShikigamiAndTheSwitchOn() {
        // Without the unlock, the sneak-right-click on her own dog answers with the lock message
        // and leaves the state at 0.
        game().sneak(true);
        rightClick(dog);
        assertEquals("Shadow Merge is not unlocked.", lastMessage(player));
        assertEquals(0, player.getPersistentData().m_128451_(STATE));

        grantAdvancements(player, MERGE);
        // Messages are cleared here, so the check at the end sees only replies sent after the
        // unlock.
        player.receivedMessages().clear();
        // With the unlock granted, the dog is first given UUID 1.0 so it is not hers. It is then
        // made hers again, but with the megumi_shadow_merge off switch set. Neither click may
        // merge her.
        dog.getPersistentData().m_128347_("UUID", 1.0);
        rightClick(dog);
        dog.getPersistentData().m_128347_("UUID", Double.longBitsToDouble(player.m_20148_().getMostSignificantBits()));
        player.getPersistentData().m_128379_("ability_disabled_megumi_shadow_merge", true);
        rightClick(dog);
        assertEquals(0, player.getPersistentData().m_128451_(STATE));
        assertFalse(messages(player).contains("Shadow Merge is not unlocked."));
    }
}
