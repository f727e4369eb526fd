// Stand-in for Minecraft's BlockPlaceContext: only the members this mod calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.hand(), context.m_43722_(), context.hitResult());
    }
}
