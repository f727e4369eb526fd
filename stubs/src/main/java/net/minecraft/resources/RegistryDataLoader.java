// Stand-in for Minecraft's RegistryDataLoader: the worldgen registries that the data packs fill as the server starts.
package net.minecraft.resources;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraftforge.fml.loading.Launcher;

/**
 * Builds simplified worldgen registry entries straight from data-pack JSON: structures become
 * template lists and a start height, and sets become weighted structure lists with spacing,
 * separation and salt.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    // Registers each structure (data/<namespace>/worldgen/structure/<path>.json) of type "minecraft:jigsaw", with the
    // templates its start pool's elements name (worldgen/template_pool, each as often as its weight) and its absolute
    // start height; then each structure set (worldgen/structure_set) with a "minecraft:random_spread" placement, its
    // structures as often as their weight.
    public static void loadWorldgen(List<ResourceLocation> structures, List<ResourceLocation> structureSets) {
        for (ResourceLocation id : structures) {
            JsonObject json = Launcher.dataJson(id, "worldgen/structure");
            // Structures of any other type are skipped and never registered, whereas Minecraft
            // loads every structure type.
            if (!"minecraft:jigsaw".equals(json.get("type").getAsString())) continue;
            List<ResourceLocation> templates = new ArrayList<>();
            ResourceLocation pool = new ResourceLocation(json.get("start_pool").getAsString());
            for (JsonElement e : Launcher.dataJson(pool, "worldgen/template_pool").getAsJsonArray("elements")) {
                JsonObject element = e.getAsJsonObject().getAsJsonObject("element");
                for (int i = 0; element.has("location") && i < e.getAsJsonObject().get("weight").getAsInt(); i++) {
                    templates.add(new ResourceLocation(element.get("location").getAsString()));
                }
            }
            Registry.of(Registries.f_256944_).put(id, new JigsawStructure(templates, json.getAsJsonObject("start_height").get("absolute").getAsInt()));
        }
        for (ResourceLocation id : structureSets) {
            JsonObject json = Launcher.dataJson(id, "worldgen/structure_set");
            JsonObject placement = json.getAsJsonObject("placement");
            if (!"minecraft:random_spread".equals(placement.get("type").getAsString())) continue;
            List<Structure> listed = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("structures")) {
                Structure structure = Registry.of(Registries.f_256944_).m_7745_(new ResourceLocation(e.getAsJsonObject().get("structure").getAsString()));
                for (int i = 0; structure != null && i < e.getAsJsonObject().get("weight").getAsInt(); i++) listed.add(structure);
            }
            Registry.of(Registries.STRUCTURE_SET).put(id, new StructureSet(listed, new RandomSpreadStructurePlacement(
                    placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(), placement.get("salt").getAsInt())));
        }
    }
}
