// Stand-in for Minecraft's ServerAdvancementManager: advancements read from data/<ns>/advancements/<path>.json on the class path.
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    public ServerAdvancementManager() {
    }

    // getAdvancement(id): null when no data file exists for the id
    public synchronized Advancement m_136041_(ResourceLocation id) {
        if (loaded.containsKey(id)) {
            return loaded.get(id);
        }
        // The file is read the first time an id is asked for. The game instead loads every
        // advancement whenever data packs are reloaded.
        Advancement adv = read(id);
        loaded.put(id, adv);
        return adv;
    }

    private static Advancement read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        ClassLoader loader = ServerAdvancementManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            // Only the criterion names and requirement groups are read here. The game also parses
            // the parent, display and rewards.
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = new ArrayList<>();
            if (json.has("criteria")) {
                criteria.addAll(json.getAsJsonObject("criteria").keySet());
            }
            List<List<String>> requirements = new ArrayList<>();
            if (json.has("requirements")) {
                for (JsonElement group : json.getAsJsonArray("requirements")) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement name : (JsonArray) group) {
                        names.add(name.getAsString());
                    }
                    requirements.add(names);
                }
            }
            return new Advancement(id, criteria, requirements);
        } catch (Exception e) {
            System.err.println("[advancements] could not read " + path + ": " + e);
            return null;
        }
    }
}
