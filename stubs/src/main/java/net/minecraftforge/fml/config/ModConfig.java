// Stand-in for Forge's ModConfig: a registered config spec with its type and file name.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.nio.file.Paths;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase();
        }
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;
    private final String modId;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModId() {
        return modId;
    }

    /** Its file under the working directory: client and common configs in config/, server configs in the world's serverconfig/. */
    public Path getFullPath() {
        return Paths.get(type == Type.SERVER ? "world/serverconfig" : "config", fileName);
    }

    /** Loads the spec from its file (written with the defaults when missing), as Forge does before setup. */
    public void load() {
        spec.load(getFullPath());
    }
}
