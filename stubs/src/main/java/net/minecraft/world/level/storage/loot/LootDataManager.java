// Stand-in for Minecraft's LootDataManager: the loot tables of the data packs, loaded as the server starts.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.registries.ForgeRegistries;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    // Reads each table (data/<namespace>/loot_tables/<path>.json) and posts Forge's LootTableLoadEvent for it; the
    // table the listeners leave is kept.
    public void load(List<ResourceLocation> ids) {
        for (ResourceLocation id : ids) {
            LootTableLoadEvent event = new LootTableLoadEvent(id, read(Launcher.dataJson(id, "loot_tables")));
            MinecraftForge.EVENT_BUS.post(event);
            tables.put(id, event.getTable());
        }
    }

    // getLootTable: an empty table for an id no data file defines
    public LootTable getLootTable(ResourceLocation id) {
        return tables.getOrDefault(id, new LootTable());
    }

    // The pools with their rolls, and their "minecraft:item" entries with weight and set_count functions.
    private static LootTable read(JsonObject json) {
        LootTable table = new LootTable();
        for (JsonElement p : json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()) {
            JsonObject pool = p.getAsJsonObject();
            LootPool.Builder builder = LootPool.m_79043_().m_165133_(number(pool.get("rolls")));
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
                if (!"minecraft:item".equals(entry.get("type").getAsString()) || item == null) continue;
                LootItem.Builder loot = LootItem.m_79579_(item).m_79707_(entry.has("weight") ? entry.get("weight").getAsInt() : 1);
                for (JsonElement f : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
                    if ("minecraft:set_count".equals(f.getAsJsonObject().get("function").getAsString())) {
                        loot.m_79078_(SetItemCountFunction.m_165412_(number(f.getAsJsonObject().get("count"))));
                    }
                }
                builder.m_79076_(loot);
            }
            table.addPool(builder.m_79082_());
        }
        return table;
    }

    // A number, or a uniform range {"min", "max"} of whole numbers, both ends included.
    private static NumberProvider number(JsonElement json) {
        if (json.isJsonPrimitive()) return ConstantValue.m_165692_(json.getAsFloat());
        float min = json.getAsJsonObject().get("min").getAsFloat(), max = json.getAsJsonObject().get("max").getAsFloat();
        return random -> (float) Math.floor(min + random.m_188501_() * (max - min + 1));
    }
}
