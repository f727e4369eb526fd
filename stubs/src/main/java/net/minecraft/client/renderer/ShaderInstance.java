// Stand-in for Minecraft's ShaderInstance: only the members this mod calls.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// Loads shaders/core/<name>.json and checks its vertex and fragment files exist; a missing file
// throws FileNotFoundException naming it. Uniforms listed in the json are kept; nothing is compiled.
public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceManager provider, ResourceLocation shaderLocation, VertexFormat format)
            throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = format;
        ResourceLocation json = new ResourceLocation(shaderLocation.m_135827_(),
                "shaders/core/" + shaderLocation.m_135815_() + ".json");
        JsonObject obj = readJson(provider, json);
        requireProgram(provider, obj, "vertex", ".vsh");
        requireProgram(provider, obj, "fragment", ".fsh");
        if (obj.has("uniforms")) {
            for (JsonElement e : obj.getAsJsonArray("uniforms")) {
                JsonObject u = e.getAsJsonObject();
                String uname = u.get("name").getAsString();
                int count = u.has("count") ? u.get("count").getAsInt() : 1;
                // Only the name and count are kept: the uniform's type and initial values in the
                // json are not read, whereas the game builds each uniform from them.
                uniforms.put(uname, new Uniform(uname, count));
            }
        }
    }

    static JsonObject readJson(ResourceManager provider, ResourceLocation location) throws IOException {
        var resource = provider.m_213713_(location);
        if (resource.isEmpty()) {
            throw new FileNotFoundException(location.toString());
        }
        try (Reader r = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader json " + location + ": " + e.getMessage(), e);
        }
    }

    static void requireProgram(ResourceManager provider, JsonObject obj, String key, String ext)
            throws IOException {
        // A json without this key passes here, while the game reads both the vertex and fragment
        // entries as required strings and fails when either is missing.
        if (!obj.has(key)) {
            return;
        }
        ResourceLocation id = new ResourceLocation(obj.get(key).getAsString());
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "shaders/core/" + id.m_135815_() + ext);
        if (provider.m_213713_(file).isEmpty()) {
            throw new FileNotFoundException(file.toString());
        }
    }

    public Uniform m_173356_(String uniformName) {
        return uniforms.get(uniformName);
    }

    public String getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }
}
