// Stand-in for Minecraft's SpawnEggItem: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    // getColor(tintIndex)
    public int m_43211_(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    // getType(tag): the egg's entity type
    public EntityType<?> m_43228_(CompoundTag tag) {
        // Ignores the tag; Minecraft first reads an "id" from the tag's "EntityTag" and only then
        // falls back to this type.
        return defaultType;
    }

    // useOn: spawns the egg's entity on the clicked face and uses up one egg
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockPos pos = context.m_8083_();
        Direction face = context.m_43719_();
        EntityType<?> type = m_43228_(context.m_43722_().m_41783_());
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity != null) {
            // Always spawns beside the clicked face, whereas Minecraft spawns inside a clicked
            // block with no collision and sets the type of a clicked spawner.
            entity.m_7678_(pos.m_123341_() + 0.5 + face.m_122429_(), pos.m_123342_() + face.m_122430_(),
                    pos.m_123343_() + 0.5 + face.m_122431_(), 0.0f, 0.0f);
            level.m_7967_(entity);
            Player player = context.m_43723_();
            if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
