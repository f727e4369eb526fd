package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.entity.BulletPistolEntity;
import com.Lansano.jujutsu_origins.entity.Jurei_KuchisakeOnna;
import com.Lansano.jujutsu_origins.entity.MaiZeninEntity;
import com.Lansano.jujutsu_origins.entity.MiwaEntity;
import com.Lansano.jujutsu_origins.entity.ShokoEntity;
import com.Lansano.jujutsu_origins.entity.UraumeEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;

import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NpcBehaviourTest {

    private TestGame.Saved saved;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        player = TestGame.player();
        player.m_6034_(0, 0, 0);
        if (player.m_9236_().m_46467_() < 300) {
            TestGame.game().tick(300);
        }
    }

    @AfterEach
    void tearDown() {
        player.m_143403_(GameType.SURVIVAL);
        saved.restore();
    }

    /** Mai takes her sniper for a target 20 blocks away and fires a sniper bullet at once. */
    @Test
    void maiShootsWithTheSniperAtLongRange() {
        MaiZeninEntity mai = TestGame.spawn(ModEntities.MAI_ZENIN.get(), 20, 0, 0);
        mai.m_6710_(player);
        TestGame.game().tick(1);
        assertSame(ModItems.SNIPER.get(), mai.m_21205_().m_41720_());
        assertTrue(player.m_9236_().entityList().stream().anyMatch(e -> e instanceof BulletPistolEntity b
                && b.m_19749_() == mai && b.isSniper()));
    }

    /** Miwa opens her simple domain after 12 ticks with a target within 10 blocks, not with one farther away. */
    @Test
    void miwaOpensSimpleDomainOnlyAtCloseRange() {
        MiwaEntity near = TestGame.spawn(ModEntities.MIWA.get(), 5, 0, 0);
        MiwaEntity far = TestGame.spawn(ModEntities.MIWA.get(), 0, 0, 25);
        near.m_6710_(player);
        far.m_6710_(player);
        TestGame.game().tick(12);
        assertTrue(near.getPersistentData().m_128471_("use_simple_domain"));
        assertFalse(far.getPersistentData().m_128471_("use_simple_domain"));
    }

    /** Hitting Sukuna turns Uraume within 48 blocks on the attacker; one farther away stays out of it. */
    @Test
    void uraumeDefendsSukuna() {
        Sukuna1Entity sukuna = TestGame.spawn(JujutsuKaisenModEntities.SUKUNA_1.get(), 2, 0, 0);
        UraumeEntity near = TestGame.spawn(ModEntities.URAUME.get(), 20, 0, 0);
        UraumeEntity far = TestGame.spawn(ModEntities.URAUME.get(), 100, 0, 0);
        TestGame.hit(sukuna);
        assertSame(player, near.m_5448_());
        assertEquals(player.m_20149_(), near.getPersistentData().m_128461_("sukuna_defend_id"));
        assertNull(far.m_5448_());
    }

    /** Shoko touch-heals a hurt player beside her and gives reverse cursed technique; a creative player is no patient. */
    @Test
    void shokoHealsAHurtPlayer() {
        TestGame.spawn(ModEntities.SHOKO.get(), 1, 0, 0);
        player.m_143403_(GameType.CREATIVE);
        player.m_21153_(10f);
        TestGame.game().tick(20);
        assertEquals(10f, player.m_21223_());

        player.m_143403_(GameType.SURVIVAL);
        TestGame.game().tick(40);
        assertTrue(player.m_21223_() > 10f);
        assertTrue(player.m_21023_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get()));
    }

    /** Kuchisake-Onna hunts the nearest survival player and enters combat mode; creative players are ignored. */
    @Test
    void kuchisakeOnnaHuntsSurvivalPlayers() {
        player.m_143403_(GameType.CREATIVE);
        Jurei_KuchisakeOnna onna = TestGame.spawn(ModEntities.JUREI_KUCHISAKE_ONNA.get(), 10, 0, 0);
        TestGame.game().tick(1);
        assertNull(onna.m_5448_());

        player.m_143403_(GameType.SURVIVAL);
        TestGame.game().tick(1);
        assertSame(player, onna.m_5448_());
        assertTrue(onna.getPersistentData().m_128471_("combat_mode"));
    }

    /** The Eye Curse picks the survival player as prey and shoots it; a creative player is left alone. */
    @Test
    void eyeCurseShootsItsPrey() {
        player.m_143403_(GameType.CREATIVE);
        var eye = TestGame.spawn(ModEntities.EYE_CURSE.get(), 0, 3, 10);
        TestGame.game().tick(60);
        assertNull(eye.m_5448_());

        player.m_143403_(GameType.SURVIVAL);
        float health = player.m_21223_();
        TestGame.game().tick(60);
        assertSame(player, eye.m_5448_());
        assertTrue(player.m_21223_() < health);
    }
}
