// Stand-in for Forge's ForgeRegistries: the registries the mod reads and registers into.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = make("block", "minecraft:air");
    public static final IForgeRegistry<Item> ITEMS = make("item", "minecraft:air");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect", null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event", null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", "minecraft:pig");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("block_entity_type", null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make("menu", null);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = make("recipe_serializer", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make("attribute", null);

    /** Registries with no ForgeRegistries field that still get a RegisterEvent (the creative tabs). */
    private static final List<String> VANILLA_ONLY = List.of("creative_mode_tab");

    /** Classes whose static constants register the game's own entries; loaded so lookups by id find them. */
    private static final String[] VANILLA_HOLDERS = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.entity.EntityType", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes" };

    private static boolean bootstrapped;

    /** Loads the game's holder classes once, before the first lookup, so their entries are there. */
    static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        for (String name : VANILLA_HOLDERS) {
            try {
                Class.forName(name, true, ForgeRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // not written: nothing to register
            }
        }
    }

    private static <T> IForgeRegistry<T> make(String name, String defaultKey) {
        ResourceKey<Registry<T>> key = ResourceKey.m_135788_(new ResourceLocation(name));
        ForgeRegistry<T> reg = new ForgeRegistry<>(key, defaultKey == null ? null : new ResourceLocation(defaultKey));
        BY_KEY.put(key, reg);
        return reg;
    }

    /** The Forge registry for a registry key, made on first use for keys without a field here. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> forKey(ResourceKey<? extends Registry<T>> key) {
        return (ForgeRegistry<T>) BY_KEY.computeIfAbsent(key,
                k -> new ForgeRegistry<>((ResourceKey<Registry<T>>) key, null));
    }

    /** Every registry key a RegisterEvent is fired for, in registration order. */
    public static synchronized List<ResourceKey<? extends Registry<?>>> registryKeys() {
        for (String name : VANILLA_ONLY) {
            forKey(ResourceKey.m_135788_(new ResourceLocation(name)));
        }
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        for (ResourceKey<?> k : BY_KEY.keySet()) {
            @SuppressWarnings("unchecked")
            ResourceKey<? extends Registry<?>> rk = (ResourceKey<? extends Registry<?>>) k;
            keys.add(rk);
        }
        return Collections.unmodifiableList(keys);
    }
}
