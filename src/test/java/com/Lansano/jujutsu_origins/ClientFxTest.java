package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.domain.YujiSkyDispatcher;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.network.ModuloFxPacket;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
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

    /** The Yuji sky is drawn into its own target while a Yuji domain sphere is alive, and only then. */
    @Test
    void yujiSkyRendersOnlyWhileASphereLives() {
        Window window = Minecraft.m_91087_().m_91268_();
        int width = window.m_85441_();
        int height = window.m_85442_();
        Entity sphere = ModEntities.YUJI_DOMAIN_SPHERE.get().m_20615_(TestGame.game().clientPlayer.m_9236_());
        TestGame.game().clientPlayer.m_9236_().m_7967_(sphere);
        try {
            renderLevel();
            assertEquals(width, YujiSkyDispatcher.getTarget().f_83915_);

            window.setSize(width + 64, height);
            sphere.m_146870_();
            renderLevel();
            assertEquals(width, YujiSkyDispatcher.getTarget().f_83915_, "no sphere, no sky drawn");

            sphere = ModEntities.YUJI_DOMAIN_SPHERE.get().m_20615_(TestGame.game().clientPlayer.m_9236_());
            TestGame.game().clientPlayer.m_9236_().m_7967_(sphere);
            renderLevel();
            assertEquals(width + 64, YujiSkyDispatcher.getTarget().f_83915_);
            assertTrue(sphere.m_6084_());
        } finally {
            sphere.m_146870_();
            window.setSize(width, height);
        }
    }
}
