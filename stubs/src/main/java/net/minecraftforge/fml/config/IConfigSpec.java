// Stand-in for Forge's IConfigSpec: a config specification that can be registered.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
