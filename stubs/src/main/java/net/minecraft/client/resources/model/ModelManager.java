// Stand-in for Minecraft's ModelManager: only the members this mod calls.
package net.minecraft.client.resources.model;

public class ModelManager {
    public ModelManager() {
    }
}
