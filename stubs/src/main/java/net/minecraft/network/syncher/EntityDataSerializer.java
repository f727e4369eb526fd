// Stand-in for Minecraft's EntityDataSerializer: only the members this mod calls.
package net.minecraft.network.syncher;

// Values are kept as they are, so a serializer only marks the value type.
public interface EntityDataSerializer<T> {
}
