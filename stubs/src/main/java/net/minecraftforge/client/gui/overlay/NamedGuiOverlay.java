// Stand-in for Forge's NamedGuiOverlay: only the members this mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
