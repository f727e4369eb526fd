// Stand-in for Forge's NetworkHooks: spawn packets and opening menus; also knows the player behind the running client.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    /** What the client does when the server opens a menu for its player (set by the client side). */
    @FunctionalInterface
    public interface ClientMenuOpener {
        void open(AbstractContainerMenu serverMenu, int windowId, Component title, FriendlyByteBuf extraData);
    }

    private static ServerPlayer localClientPlayer;
    private static ClientMenuOpener clientMenuOpener;
    private static int nextWindowId;

    /** The launcher names the server player whose client runs in this process (null: no client). */
    public static void setLocalClientPlayer(ServerPlayer player) {
        localClientPlayer = player;
    }

    public static ServerPlayer getLocalClientPlayer() {
        return localClientPlayer;
    }

    public static void setClientMenuOpener(ClientMenuOpener opener) {
        clientMenuOpener = opener;
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new PlayMessages.SpawnEntity(entity);
    }

    /** Makes the menu on the server (kept as the player's open menu) and, for the local client, opens it there too. */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        nextWindowId = nextWindowId % 100 + 1;
        AbstractContainerMenu menu = containerSupplier.m_7208_(nextWindowId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;
        if (player == localClientPlayer && clientMenuOpener != null) {
            FriendlyByteBuf extra = new FriendlyByteBuf(Unpooled.buffer());
            extra.m_130064_(pos);
            clientMenuOpener.open(menu, nextWindowId, containerSupplier.m_5446_(), extra);
        }
    }
}
