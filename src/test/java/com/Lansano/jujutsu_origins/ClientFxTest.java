package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.Lansano.jujutsu_origins.domain.YujiSkyDispatcher;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.network.ModuloFxPacket;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ClientFxTest {

    private final ServerPlayer player = TestGame.player();
    private final Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
    private final LocalPlayer client = TestGame.game().clientPlayer;

    private double fov() {
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(camera, 0, 70.0, true);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    private void renderLevel() {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL,
                new PoseStack(), new Matrix4f(), 0, 0, camera, null));
    }

    /** Modulo's world snap punches the FOV of a player nearby, and the punch fades within two seconds. */
    @Test
    void moduloSnapPunchesTheFovOfPlayersInRange() {
        TestGame.game().tick(40);
        Vec3 cameraAt = camera.m_90583_();
        camera.setPosition(player.m_20182_());
        ModuloFxPacket.send(player.m_284548_(), player.m_20185_() + 25, player.m_20186_(), player.m_20189_(),
                ModuloFxPacket.TYPE_WORLD_SNAP, 1f, 20f);
        assertEquals(70.0, fov(), 1e-9, "25 blocks is out of a range of 20");

        ModuloFxPacket.send(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModuloFxPacket.TYPE_WORLD_SNAP, 1f, 20f);
        assertEquals(70.0 * 0.89, fov(), 1e-6);
        TestGame.game().tick(40);
        assertEquals(70.0, fov(), 1e-9);
        camera.setPosition(cameraAt);
    }

    /** The Yuji sky is drawn into its own target, sized to the window, only while a Yuji domain sphere lives. */
    @Test
    void yujiSkyRendersOnlyWhileASphereLives() {
        Window window = Minecraft.m_91087_().m_91268_();
        int width = window.m_85441_();
        Entity sphere = ModEntities.YUJI_DOMAIN_SPHERE.get().m_20615_(TestGame.player().m_9236_());
        sphere.m_6034_(TestGame.player().m_20185_(), TestGame.player().m_20186_(), TestGame.player().m_20189_());
        // A sphere lives while its owner is in a domain.
        sphere.getPersistentData().m_128359_("UUID", TestGame.player().m_20149_());
        TestGame.player().m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), 100));
        window.setSize(width + 64, window.m_85442_());
        try {
            renderLevel();
            assertNotEquals(width + 64, target(), "no sphere, no sky");
            sphere.m_9236_().m_7967_(sphere);
            TestGame.game().tick(1);
            renderLevel();
            assertEquals(width + 64, target());
        } finally {
            sphere.m_146870_();
            TestGame.player().m_21195_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
            window.setSize(width, window.m_85442_());
        }
    }

    private int target() {
        return YujiSkyDispatcher.getTarget() == null ? 0 : YujiSkyDispatcher.getTarget().f_83915_;
    }
}
