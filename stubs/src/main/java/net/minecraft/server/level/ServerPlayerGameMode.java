// Stand-in for Minecraft's ServerPlayerGameMode: the player's game mode as the server sees it.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // getGameModeForPlayer
    public GameType m_9290_() {
        return player.gameType();
    }

    // destroyBlock: the player breaks the block, after Forge's BreakEvent; a canceled event, or an unbreakable block
    // (hardness -1) unless in creative, leaves it
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        boolean creative = player.m_150110_().f_35937_;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        return (creative || state.m_60800_(level, pos) >= 0) && level.m_46961_(pos, !creative);
    }
}
