/*
 * Loads the cursed_aura core shader when shaders are registered and keeps it for get(). The
 * event's callback stores the instance through set. If loading throws IOException, the error is
 * logged and get() keeps returning null, so callers must handle null.
 */
package com.Lansano.jujutsu_origins.client.aura;

import com.Lansano.jujutsu_origins.JujutsuOrigins;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the cursed_aura core shader and keeps the loaded instance.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CursedAuraShaders {

    private static ShaderInstance aura;

    public static ShaderInstance get() { return aura; }

    private static void set(ShaderInstance s) { aura = s; }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The instance reaches the field only through this callback, not by direct assignment.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("jujutsu_origins", "cursed_aura"),
                    DefaultVertexFormat.f_85812_), CursedAuraShaders::set);
        } catch (IOException e) {
            JujutsuOrigins.LOGGER.error("[CursedAura] core shader failed to load: {}", e.toString());
            // aura stays null
        }
    }
}
