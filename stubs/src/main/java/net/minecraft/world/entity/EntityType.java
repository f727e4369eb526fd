// Stand-in for Minecraft's EntityType: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand",
            Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5f, 1.975f));
    // Players are made by the server and the client, never through this factory.
    public static final EntityType<Player> f_20532_ = register("player",
            Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6f, 1.8f));

    // A game type, registered under minecraft:<id>.
    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register("minecraft:" + id, type);
        return type;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String descriptionId;
    private final boolean fireImmune;
    private final BiFunction<PlayMessages.SpawnEntity, Level, T> customClientFactory;

    private EntityType(Builder<T> builder, String id) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.dimensions = builder.dimensions;
        this.fireImmune = builder.fireImmune;
        this.customClientFactory = builder.customClientFactory;
        ResourceLocation rl = id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("minecraft", id);
        this.descriptionId = "entity." + rl.m_135827_() + "." + rl.m_135815_().replace('/', '.');
    }

    EntityDimensions dimensions() {
        return dimensions;
    }

    boolean fireImmune() {
        return fireImmune;
    }

    public MobCategory category() {
        return category;
    }

    public String m_20675_() {
        return descriptionId;
    }

    public Component m_20676_() {
        return Component.m_237115_(descriptionId);
    }

    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    // Forge: the client-side entity for a spawn message, from the custom client factory when one is set.
    public T customClientSpawn(PlayMessages.SpawnEntity spawnEntity, Level level) {
        return customClientFactory == null ? null : customClientFactory.apply(spawnEntity, level);
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.contains(this);
    }

    // create: a new entity placed at the block's centre, not yet added to the level (the tag is not applied).
    public T m_262451_(ServerLevel level, CompoundTag tag, Consumer<T> configure, BlockPos pos, MobSpawnType reason,
            boolean alignPosition, boolean invertY) {
        T entity = this.m_20615_(level);
        if (entity == null) return null;
        // alignPosition and invertY are ignored, so the entity stands at pos's own y. When
        // aligning, the game offsets it by the collision shape of the block.
        double y = pos.m_123342_();
        entity.m_7678_(pos.m_123341_() + 0.5, y, pos.m_123343_() + 0.5, entity.f_19796_.m_188501_() * 360f, 0f);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            // Finalises the spawn directly, without Forge's FinalizeSpawn event, and plays no
            // ambient sound as the game does.
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), reason, null, tag);
        }
        if (configure != null) configure.accept(entity);
        return entity;
    }

    // spawn: create, then add to the level.
    public T m_262455_(ServerLevel level, CompoundTag tag, Consumer<T> configure, BlockPos pos, MobSpawnType reason,
            boolean alignPosition, boolean invertY) {
        T entity = this.m_262451_(level, tag, configure, pos, reason, alignPosition, invertY);
        if (entity != null) level.m_7967_(entity);
        return entity;
    }

    public T m_20592_(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType reason,
            boolean alignPosition, boolean invertY) {
        // The stack and player are ignored, so the stack's custom name and entity tag are not
        // applied as the game would apply them.
        return this.m_262455_(level, null, null, pos, reason, alignPosition, invertY);
    }

    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        return this.m_262455_(level, null, null, pos, reason, false, false);
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6f, 1.8f);
        private boolean fireImmune;
        private boolean noSave;
        private boolean noSummon;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean receiveVelocityUpdates = true;
        private BiFunction<PlayMessages.SpawnEntity, Level, T> customClientFactory;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = new EntityDimensions(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> m_20698_() {
            this.noSummon = true;
            return this;
        }

        public Builder<T> m_20716_() {
            this.noSave = true;
            return this;
        }

        public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> factory) {
            this.customClientFactory = factory;
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            this.receiveVelocityUpdates = value;
            return this;
        }

        public Builder<T> setTrackingRange(int range) {
            return this.m_20702_(range);
        }

        public Builder<T> setUpdateInterval(int interval) {
            return this.m_20717_(interval);
        }

        /**
         * The type keeps only the factory, category, size, fire immunity and client factory.
         * Tracking range, update interval, velocity updates, noSave and noSummon are set but
         * dropped, unlike the game's type.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(this, id);
        }
    }
}
