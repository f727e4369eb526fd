package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.domain.YujiSkyDispatcher;
import com.Lansano.jujutsu_origins.domain.YujiSkyRenderTypes;
import com.Lansano.jujutsu_origins.entity.FracturePieceEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.network.ModuloFxPacket;
import com.mojang.blaze3d.platform.Window;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ClientFxTest {

    private final ServerPlayer player = TestGame.player();

    /** The field of view of the frame after one more tick. */
    private static double fov() {
        TestGame.game().tick(1);
        return Minecraft.m_91087_().f_91063_.fov();
    }

    /** The render types the frame after one more tick drew. */
    private static List<RenderType> drawn() {
        TestGame.game().tick(1);
        return Minecraft.m_91087_().m_91269_().m_110104_().drawn();
    }

    /** Modulo's world snap punches the FOV of a player nearby, and the punch fades within two seconds. */
    @Test
    void moduloSnapPunchesTheFovOfPlayersInRange() {
        TestGame.game().tick(40);
        ModuloFxPacket.send(player.m_284548_(), player.m_20185_() + 25, player.m_20186_(), player.m_20189_(),
                ModuloFxPacket.TYPE_WORLD_SNAP, 1f, 20f);
        assertEquals(70.0, fov(), 1e-9, "25 blocks is out of a range of 20");

        ModuloFxPacket.send(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModuloFxPacket.TYPE_WORLD_SNAP, 1f, 20f);
        assertEquals(70.0 * (1 - 0.11 * 0.84), fov(), 1e-4, "a full punch, after one tick's fade");
        TestGame.game().tick(40);
        assertEquals(70.0, fov(), 1e-9);
    }

    /**
     * The Yuji sky is drawn into its own target, sized to the window, only while a Yuji domain sphere lives, and a
     * Yuji sky block in view shows it.
     */
    @Test
    void yujiSkyRendersOnlyWhileASphereLives() {
        Window window = Minecraft.m_91087_().m_91268_();
        int width = window.m_85441_();
        Entity sphere = ModEntities.YUJI_DOMAIN_SPHERE.get().m_20615_(player.m_9236_());
        sphere.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        // A sphere lives while its owner is in a domain.
        sphere.getPersistentData().m_128359_("UUID", player.m_20149_());
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), 100));
        BlockPos sky = player.m_20183_().m_7918_(0, 1, 5);
        window.setSize(width + 64, window.m_85442_());
        try {
            TestGame.game().tick(1);
            assertNotEquals(width + 64, target(), "no sphere, no sky");
            sphere.m_9236_().m_7967_(sphere);
            player.m_9236_().m_7731_(sky, DaburaDomainBlocks.YUJI_SKY.get().m_49966_(), 3);
            TestGame.game().tick(1);
            assertEquals(width + 64, target());
            assertTrue(drawn().contains(YujiSkyRenderTypes.customPortal()), "the sky block shows the sky");
        } finally {
            player.m_9236_().m_7731_(sky, Blocks.f_50016_.m_49966_(), 3);
            sphere.m_146870_();
            player.m_21195_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
            window.setSize(width, window.m_85442_());
        }
    }

    /** A mob killed in view breaks into pieces of its model, which are drawn in its place while it is hidden. */
    @Test
    void aMobKilledInViewBreaksIntoDrawnPieces() {
        LivingEntity miwa = TestGame.spawn(ModEntities.MIWA.get(), player.m_20185_(), player.m_20186_(),
                player.m_20189_() + 2);
        TestGame.game().tick(1);
        Entity copy = Minecraft.m_91087_().f_91073_.m_6815_(miwa.m_19879_());
        double strength = player.m_21051_(Attributes.f_22281_).m_22115_();
        player.m_21051_(Attributes.f_22281_).m_22100_(1000);
        TestGame.lookAt(miwa);
        TestGame.game().attack();
        player.m_21051_(Attributes.f_22281_).m_22100_(strength);
        TestGame.game().look(0f, 0f);
        TestGame.game().tick(5);
        List<FracturePieceEntity> pieces = Minecraft.m_91087_().f_91073_.entityList().stream()
                .filter(FracturePieceEntity.class::isInstance).map(FracturePieceEntity.class::cast).toList();
        assertFalse(pieces.isEmpty());
        assertTrue(copy.m_20145_(), "the mob is hidden");
        assertTrue(drawn().contains(RenderType.m_110473_(pieces.get(0).getTex())));
        pieces.forEach(Entity::m_146870_);
    }

    private int target() {
        return YujiSkyDispatcher.getTarget() == null ? 0 : YujiSkyDispatcher.getTarget().f_83915_;
    }
}
