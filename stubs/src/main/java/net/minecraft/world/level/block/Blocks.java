// Stand-in for Minecraft's Blocks: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

// The vanilla blocks the code names, each registered (block registry and Forge's) under minecraft:<name>.
public final class Blocks {
    private Blocks() {
    }

    // air
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    // water
    public static final Block f_49990_ = register("water", new Block(Properties.m_284310_().m_60913_(100.0F, 100.0F).fluid("water")));
    // lava
    public static final Block f_49991_ = register("lava", new Block(Properties.m_284310_().m_60913_(100.0F, 100.0F).fluid("lava")));
    // stone
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    // bedrock
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    // barrier
    public static final Block f_50375_ = register("barrier", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_60955_()));
    // glass
    public static final Block f_50058_ = register("glass", new Block(Properties.m_284310_().m_60913_(0.3F, 0.3F).m_60955_()));
    // oak_log
    public static final Block f_49999_ = register("oak_log", new Block(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    // stripped_oak_log
    public static final Block f_50010_ = register("stripped_oak_log", new Block(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    // oak_wood
    public static final Block f_50011_ = register("oak_wood", new Block(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    // stripped_oak_wood
    public static final Block f_50044_ = register("stripped_oak_wood", new Block(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    // obsidian
    public static final Block f_50080_ = register("obsidian", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F)));
    // crying_obsidian
    public static final Block f_50723_ = register("crying_obsidian", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F)));
    // fire
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().noCollision().replaceable()));
    // soul_fire
    public static final Block f_50084_ = register("soul_fire", new Block(Properties.m_284310_().noCollision().replaceable()));
    // ice
    public static final Block f_50126_ = register("ice", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F).m_60955_()));
    // packed_ice
    public static final Block f_50354_ = register("packed_ice", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    // frosted_ice
    public static final Block f_50449_ = register("frosted_ice", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F).m_60955_()));
    // blue_ice
    public static final Block f_50568_ = register("blue_ice", new Block(Properties.m_284310_().m_60913_(2.8F, 2.8F)));
    // magma_block
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    // cactus
    public static final Block f_50128_ = register("cactus", new Block(Properties.m_284310_().m_60913_(0.4F, 0.4F).m_60955_()));
    // wither_rose
    public static final Block f_50070_ = register("wither_rose", new Block(Properties.m_284310_().noCollision()));
    // sweet_berry_bush
    public static final Block f_50685_ = register("sweet_berry_bush", new Block(Properties.m_284310_().noCollision()));
    // chest
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_60913_(2.5F, 2.5F).m_60955_()));

    static {
        // Blocks only the flat floors' layers name.
        register("grass_block", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
        register("sand", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
        // The minecraft:logs tag holds the log and wood blocks.
        TagKey<Block> logs = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("logs"));
        // Only the four oak blocks are tagged, while Minecraft's logs tag holds every wood type's
        // logs and woods.
        for (Block b : new Block[] {f_49999_, f_50010_, f_50011_, f_50044_}) logs.add(b);
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(name), block);
        return BuiltInRegistries.f_256975_.put(new ResourceLocation(name), block);
    }
}
