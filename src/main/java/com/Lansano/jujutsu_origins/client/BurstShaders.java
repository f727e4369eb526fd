/*
 * Builds the jujutsu_origins:mirror_burst core shader during the mod-bus RegisterShadersEvent and
 * stores it through the set callback. BlueShatterShaderHandler reads it with get() when it draws
 * its quad.
 */
package com.Lansano.jujutsu_origins.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds the mirror_burst core shader, which is loaded through {@link RegisterShadersEvent}.
 * {@link #get()} returns null until registration has succeeded.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BurstShaders {
    /**
     * Written only by the registration callback; stays null if construction throws.
     */
    private static ShaderInstance burst;

    public static ShaderInstance get() { return burst; }

    private static void set(ShaderInstance shader) { burst = shader; }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // Uses the same f_85817_ vertex format as the quad built in BlueShatterShaderHandler.
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            new ResourceLocation("jujutsu_origins", "mirror_burst"),
                            DefaultVertexFormat.f_85817_),
                    BurstShaders::set);
        } catch (java.io.IOException e) {
            // Failure is only printed; the render handler then finds null and skips drawing.
            System.out.println("[Origins] mirror_burst core shader failed: " + e.getMessage());
        }
    }
}
