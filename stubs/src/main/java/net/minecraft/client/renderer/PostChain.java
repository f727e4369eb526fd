// Stand-in for Minecraft's PostChain: only the members this mod calls.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// Reads the chain's json (its "targets" and "passes"); each pass loads its program, so a missing
// file throws FileNotFoundException naming it. Processing draws nothing.
public class PostChain implements AutoCloseable {
    private final List<PostPass> passes = new ArrayList<>();
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();
    private final RenderTarget screenTarget;
    private final String name;
    private int screenWidth;
    private int screenHeight;

    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget,
            ResourceLocation location) throws IOException {
        this.screenTarget = screenTarget;
        this.name = location.toString();
        this.screenWidth = screenTarget.f_83915_;
        this.screenHeight = screenTarget.f_83916_;
        JsonObject obj = ShaderInstance.readJson(resourceManager, location);
        if (obj.has("targets")) {
            for (JsonElement e : obj.getAsJsonArray("targets")) {
                // Width and height in a target object are ignored: every target takes the screen
                // size, and resizing resizes all of them, unlike the game, which keeps such
                // targets at their own size.
                String target = e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("name").getAsString();
                customRenderTargets.put(target, new TextureTarget(screenWidth, screenHeight, true, Minecraft.f_91002_));
            }
        }
        if (obj.has("passes")) {
            for (JsonElement e : obj.getAsJsonArray("passes")) {
                JsonObject p = e.getAsJsonObject();
                EffectInstance effect = new EffectInstance(resourceManager, p.get("name").getAsString());
                passes.add(new PostPass(effect, target(p, "intarget"), target(p, "outtarget")));
            }
        }
    }

    private RenderTarget target(JsonObject pass, String key) {
        // A missing key or unknown name falls back to the screen target here, while the game
        // requires both keys and throws on an unknown target.
        String n = pass.has(key) ? pass.get(key).getAsString() : "minecraft:main";
        return customRenderTargets.getOrDefault(n, screenTarget);
    }

    public void m_110025_(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        for (RenderTarget t : customRenderTargets.values()) {
            t.setSize(width, height, Minecraft.f_91002_);
        }
    }

    public void m_110023_(float partialTick) {
    }

    public final String getName() {
        return name;
    }

    @Override
    public void close() {
        for (RenderTarget t : customRenderTargets.values()) {
            t.m_83930_();
        }
        for (PostPass p : passes) {
            p.close();
        }
        passes.clear();
    }
}
