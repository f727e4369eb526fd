/*
 * Loads the portal core shader on the client mod bus when shaders are registered and stores it for
 * the portal render type, which reads it through get. The event hands the loaded instance back
 * through set, so get returns null until that happens.
 */
package com.Lansano.jujutsu_origins.domain;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class YujiSkyShaders {
    private static ShaderInstance portal;

    public static ShaderInstance get() { return portal; }
    private static void set(ShaderInstance sh) { portal = sh; }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("jujutsu_origins", "rendertype_yuji_sky_portal"),
                    DefaultVertexFormat.f_85814_), YujiSkyShaders::set);
        } catch (IOException e) {
            // On failure nothing is registered and portal keeps its previous value, which is null
            // on the first load.
            System.out.println("[Origins] yuji sky portal core shader failed: " + e.getMessage());
        }
    }
}
