// Stand-in for Minecraft's EffectInstance: only the members this mod calls.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// A post-processing program: loads shaders/program/<name>.json and checks its vertex and fragment
// files exist. Nothing is compiled; a loaded program gets a fresh non-zero id.
public class EffectInstance implements AutoCloseable {
    private static final AtomicInteger NEXT_PROGRAM_ID = new AtomicInteger(1);

    private final String name;
    private int programId;

    public EffectInstance(ResourceManager provider, String name) throws IOException {
        this.name = name;
        ResourceLocation id = new ResourceLocation(name);
        JsonObject obj = ShaderInstance.readJson(provider,
                new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json"));
        requireProgram(provider, obj, "vertex", ".vsh");
        requireProgram(provider, obj, "fragment", ".fsh");
        this.programId = NEXT_PROGRAM_ID.getAndIncrement();
    }

    private static void requireProgram(ResourceManager provider, JsonObject obj, String key, String ext)
            throws IOException {
        // A program json without this key passes here, unlike the game's EffectInstance, which
        // requires both "vertex" and "fragment".
        if (!obj.has(key)) {
            return;
        }
        ResourceLocation id = new ResourceLocation(obj.get(key).getAsString());
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ext);
        if (provider.m_213713_(file).isEmpty()) {
            throw new FileNotFoundException(file.toString());
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public void close() {
        // Only the id is reset, while the game's close also releases its shaders and GL program.
        programId = 0;
    }
}
