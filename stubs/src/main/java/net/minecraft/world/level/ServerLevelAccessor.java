// Stand-in for Minecraft's ServerLevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    // getLevel
    ServerLevel m_6018_();
}
