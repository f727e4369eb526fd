/*
 * Registers the domain blocks, their block items and two block entity types through three deferred
 * registers, and answers whether a domain block's owner still holds an open domain. The dabura,
 * uraume and yuji sets each have in, ground and barrier variants of DaburaDomainBlock. A separate
 * yuji sky block has its own block entity type. register must be given the mod event bus, or none
 * of these entries are created. ownerStillOpen is what DaburaDomainBlock consults on each
 * scheduled tick.
 */
package com.Lansano.jujutsu_origins.domain;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DaburaDomainBlocks {

	/**
	 * All three registers share the jujutsu_origins namespace, so dabura_domain_in is registered
	 * as jujutsu_origins:dabura_domain_in.
	 */
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "jujutsu_origins");
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsu_origins");
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES,
			"jujutsu_origins");

	public static final RegistryObject<Block> DOMAIN_IN = BLOCKS.register("dabura_domain_in",
			() -> new DaburaDomainBlock(false));
	public static final RegistryObject<Block> DOMAIN_GROUND = BLOCKS.register("dabura_domain_ground",
			() -> new DaburaDomainBlock(false));
	public static final RegistryObject<Block> DOMAIN_BARRIER = BLOCKS.register("dabura_domain_barrier",
			() -> new DaburaDomainBlock(true));

	public static final RegistryObject<Block> URAUME_IN = BLOCKS.register("uraume_domain_in",
			() -> new DaburaDomainBlock(false));
	public static final RegistryObject<Block> URAUME_GROUND = BLOCKS.register("uraume_domain_ground",
			() -> new DaburaDomainBlock(false));
	public static final RegistryObject<Block> URAUME_BARRIER = BLOCKS.register("uraume_domain_barrier",
			() -> new DaburaDomainBlock(true));

	public static final RegistryObject<Block> YUJI_IN = BLOCKS.register("yuji_domain_in",
			() -> new DaburaDomainBlock(false));
	public static final RegistryObject<Block> YUJI_GROUND = BLOCKS.register("yuji_domain_ground",
			() -> new DaburaDomainBlock(false));
	public static final RegistryObject<Block> YUJI_BARRIER = BLOCKS.register("yuji_domain_barrier",
			() -> new DaburaDomainBlock(true));

	/**
	 * YujiSkyBlock is its own block class and gets its own block entity type instead of DOMAIN_BE.
	 */
	public static final RegistryObject<Block> YUJI_SKY = BLOCKS.register("yuji_domain_sky", YujiSkyBlock::new);
	/**
	 * The builder is given only YUJI_SKY, so YujiSkyBlockEntity is valid for that block alone.
	 */
	public static final RegistryObject<BlockEntityType<YujiSkyBlockEntity>> YUJI_SKY_BE = BLOCK_ENTITIES.register("yuji_sky_be",
			() -> BlockEntityType.Builder.m_155273_(YujiSkyBlockEntity::new, YUJI_SKY.get()).m_58966_(null));

	/**
	 * All nine DaburaDomainBlock instances must be listed here, because each creates a
	 * DaburaDomainBlockEntity whose type must accept that block. The get() calls run inside the
	 * supplier at registration, not when this class loads.
	 */
	public static final RegistryObject<BlockEntityType<DaburaDomainBlockEntity>> DOMAIN_BE = BLOCK_ENTITIES.register("dabura_domain_be",
			() -> BlockEntityType.Builder.m_155273_(DaburaDomainBlockEntity::new,
					DOMAIN_IN.get(), DOMAIN_GROUND.get(), DOMAIN_BARRIER.get(),
					URAUME_IN.get(), URAUME_GROUND.get(), URAUME_BARRIER.get(),
					YUJI_IN.get(), YUJI_GROUND.get(), YUJI_BARRIER.get()).m_58966_(null));

	/**
	 * Each item reuses its block's id, so every block item shares its block's name. The block is
	 * resolved lazily in the supplier, as it is for the block entity types.
	 */
	public static final RegistryObject<Item> DOMAIN_IN_ITEM = ITEMS.register("dabura_domain_in",
			() -> new BlockItem(DOMAIN_IN.get(), new Item.Properties()));
	public static final RegistryObject<Item> DOMAIN_GROUND_ITEM = ITEMS.register("dabura_domain_ground",
			() -> new BlockItem(DOMAIN_GROUND.get(), new Item.Properties()));
	public static final RegistryObject<Item> DOMAIN_BARRIER_ITEM = ITEMS.register("dabura_domain_barrier",
			() -> new BlockItem(DOMAIN_BARRIER.get(), new Item.Properties()));
	public static final RegistryObject<Item> URAUME_IN_ITEM = ITEMS.register("uraume_domain_in",
			() -> new BlockItem(URAUME_IN.get(), new Item.Properties()));
	public static final RegistryObject<Item> URAUME_GROUND_ITEM = ITEMS.register("uraume_domain_ground",
			() -> new BlockItem(URAUME_GROUND.get(), new Item.Properties()));
	public static final RegistryObject<Item> URAUME_BARRIER_ITEM = ITEMS.register("uraume_domain_barrier",
			() -> new BlockItem(URAUME_BARRIER.get(), new Item.Properties()));
	public static final RegistryObject<Item> YUJI_IN_ITEM = ITEMS.register("yuji_domain_in",
			() -> new BlockItem(YUJI_IN.get(), new Item.Properties()));
	public static final RegistryObject<Item> YUJI_GROUND_ITEM = ITEMS.register("yuji_domain_ground",
			() -> new BlockItem(YUJI_GROUND.get(), new Item.Properties()));
	public static final RegistryObject<Item> YUJI_BARRIER_ITEM = ITEMS.register("yuji_domain_barrier",
			() -> new BlockItem(YUJI_BARRIER.get(), new Item.Properties()));
	public static final RegistryObject<Item> YUJI_SKY_ITEM = ITEMS.register("yuji_domain_sky",
			() -> new BlockItem(YUJI_SKY.get(), new Item.Properties()));

	/**
	 * Call this once with the mod event bus. Without it, the entries above are never created and
	 * their get() has nothing to return.
	 */
	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		BLOCK_ENTITIES.register(bus);
	}

	/**
	 * Keys checked on the owner's persistent data. Any single true flag counts as open, and the
	 * loop stops at the first one found.
	 */
	private static final String[] DOMAIN_OPEN_FLAGS = {
			"dabura_domain_open", "uraume_domain_open", "modulo_domain_open"
	};

	/** True if the block's owner is loaded and still has any open domain flag. */
	public static boolean ownerStillOpen(BlockEntity be) {
		if (be == null) return false;
		try {
			// The owner id is read as a string from the block entity's own persistent data under
			// UUID. A null or blank value returns false at once.
			String s = be.getPersistentData().m_128461_("UUID");
			if (s == null || s.isEmpty()) return false;
			// The entity lookup by UUID runs only on a server level. On any other level the method
			// falls through to false.
			if (be.m_58904_() instanceof ServerLevel sl) {
				// A malformed id makes UUID.fromString throw, which is caught and yields false. An
				// owner that is not found or is not living also yields false.
				Entity e = sl.m_8791_(UUID.fromString(s));
				if (e instanceof LivingEntity le) {
					CompoundTag td = le.getPersistentData();
					for (String f : DOMAIN_OPEN_FLAGS) {
						if (td.m_128471_(f)) return true;
					}
					return false;
				}
			}
		} catch (Exception ignored) {}
		return false;
	}
}
