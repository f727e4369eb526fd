// Stand-in for Forge's IConfigSpec: a config specification that can be registered.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Reads the values from the file, writing it with the defaults when missing; later saves write there. */
    void load(Path file);
}
