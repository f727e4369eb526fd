// Stand-in for Minecraft's flat level generator: a floor of block layers from the bottom of the level up.
package net.minecraft.world.level.levelgen;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Above the layers a level is air, and what is set in it is kept by its chunks; the structure sets it places give their
// starts to the chunks as they load.
public final class FlatLevelSource {
    // Also makes sure the blocks are registered before a layer names one.
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private final List<BlockState> layers = new ArrayList<>();
    // The ids of the structure sets it places; null for every set.
    private List<ResourceLocation> structureSets;

    private FlatLevelSource() {
    }

    // The overworld's floor in a level from y -64: bedrock, stone and grass, whose top is y 0, the spawn height.
    public static FlatLevelSource overworld() {
        return new FlatLevelSource().layer("minecraft:bedrock", 1).layer("minecraft:stone", 62).layer("minecraft:grass_block", 1);
    }

    // The generator a dimension's data file names: "minecraft:flat" lays its settings' layers and places the structure
    // sets its "structure_overrides" name, any other neither.
    public static FlatLevelSource of(JsonObject dimension) {
        FlatLevelSource source = new FlatLevelSource();
        source.structureSets = new ArrayList<>();
        JsonObject generator = dimension.getAsJsonObject("generator");
        if ("minecraft:flat".equals(generator.get("type").getAsString())) {
            JsonObject settings = generator.getAsJsonObject("settings");
            for (JsonElement e : settings.has("structure_overrides") ? settings.getAsJsonArray("structure_overrides") : new JsonArray()) {
                source.structureSets.add(new ResourceLocation(e.getAsString()));
            }
            for (JsonElement e : settings.getAsJsonArray("layers")) {
                source.layer(e.getAsJsonObject().get("block").getAsString(), e.getAsJsonObject().get("height").getAsInt());
            }
        }
        return source;
    }

    private FlatLevelSource layer(String block, int height) {
        BlockState state = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(block)).m_49966_();
        for (int i = 0; i < height; i++) layers.add(state);
        return this;
    }

    // The state generated the given number of blocks above the bottom of the level.
    public BlockState stateAt(int aboveBottom) {
        return aboveBottom >= 0 && aboveBottom < layers.size() ? layers.get(aboveBottom) : AIR;
    }

    // Gives a chunk loading for the first time the start that each structure set placed here puts in it.
    public void createStructures(ServerLevel level, LevelChunk chunk) {
        Registry.of(Registries.STRUCTURE_SET).entries().forEach((id, set) -> {
            StructureStart start = structureSets == null || structureSets.contains(id) ? set.startIn(level, chunk.chunkPos()) : null;
            if (start != null) chunk.putStructureStart(start.structure(), start);
        });
    }
}
