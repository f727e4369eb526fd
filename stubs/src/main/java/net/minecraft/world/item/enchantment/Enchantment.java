// Stand-in for Minecraft's Enchantment: only the members this mod calls.
package net.minecraft.world.item.enchantment;

public abstract class Enchantment {
    private final String id;

    // id: the name a stack's "Enchantments" list stores for it
    protected Enchantment(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
