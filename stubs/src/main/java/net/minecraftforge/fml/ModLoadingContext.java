// Stand-in for Forge's ModLoadingContext: keeps the configs a mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One instance is shared by all threads, whereas Forge's get() returns a thread-local context
     * tied to the mod being loaded.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    /** The id of the mod being constructed; the launcher sets it. */
    private String activeModId = "jujutsu_origins";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        registerConfig(type, spec, activeModId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        configs.add(new ModConfig(type, spec, activeModId, fileName));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public String getActiveNamespace() {
        return activeModId;
    }

    public void setActiveModId(String modId) {
        activeModId = modId;
    }
}
