/*
 * Handles quest dialog button presses sent from client to server as a button id plus x, y, z. The
 * handler passes the decoded values to handleButtonAction on the main thread. That method checks
 * the side and the player's chunk, then gates the quest-start buttons on an open OriginsQuestMenu
 * and the quest book cooldown. It then maps each id either to a StartOriginsQuestProcedure call or
 * to the dialog close procedure. The x, y, z values travel with the message, but the actions use
 * the player's own position.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.procedures.OriginsQuestDebug;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestDialogCloseProcedure;
import com.Lansano.jujutsu_origins.procedures.StartOriginsQuestProcedure;
import com.Lansano.jujutsu_origins.world.inventory.OriginsQuestMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class OriginsQuestButtonMessage {
    private final int buttonID;
    private final int x;
    private final int y;
    private final int z;

    public OriginsQuestButtonMessage(int buttonID, int x, int y, int z) {
        this.buttonID = buttonID;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads the four ints in the same order that buffer writes them: button id, then x, y, z.
     */
    public OriginsQuestButtonMessage(FriendlyByteBuf buffer) {
        this.buttonID = buffer.readInt();
        this.x = buffer.readInt();
        this.y = buffer.readInt();
        this.z = buffer.readInt();
    }

    public static void buffer(OriginsQuestButtonMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.buttonID);
        buffer.writeInt(message.x);
        buffer.writeInt(message.y);
        buffer.writeInt(message.z);
    }

    public static void handler(OriginsQuestButtonMessage message, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            net.minecraft.world.entity.player.Player entity = ctx.getSender();
            if (entity != null) {
                handleButtonAction(entity, message.buttonID, message.x, message.y, message.z);
            }
        });
        ctx.setPacketHandled(true);
    }

    public static void handleButtonAction(Player entity, int buttonID, int x, int y, int z) {
        Level world = entity.m_9236_();
        if (world.m_5776_()) return; // SERVER only
        // This log line runs for every press that passes the side check, before the chunk check,
        // so presses ignored for an unloaded chunk still appear in the debug log.
        OriginsQuestDebug.log("BUTTON id=" + buttonID + " side=SERVER player=" + entity.m_7755_().getString() + " chunkLoaded=" + world.m_46805_(entity.m_20183_()));
        // Oyuncunun chunk'i yuklu degilse hicbir sey yapma
        if (!world.m_46805_(entity.m_20183_())) {
            return;
        }
        // Sistem butonleri icin menu acik olmali ve book cooldown'da olmamali
        boolean isSystemButton = buttonID == 0 || buttonID == 10 || buttonID == 101
            || buttonID == 11 || buttonID == 102 || buttonID == 12 || buttonID == 103
            || buttonID == 104;
        // The quest-start ids 0, 10, 11, 12 and 101 to 104 pass through these checks. Id 1 (close)
        // and unknown ids skip them.
        if (isSystemButton) {
            // SERVER: menu acik degil
            if (!(entity.f_36096_ instanceof OriginsQuestMenu)) {
                return;
            }
            // SERVER: book cooldown'da
            Item questBook = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("jujutsu_origins", "origins_quest_book")
            );
            // If the registry lookup returns null, the cooldown test is skipped rather than
            // blocking the press.
            if (questBook != null && entity.m_36335_().m_41519_(questBook)) {
                return;
            }
        }
        // Several ids share one action: 0, 10 and 101 start quest 101; 11 and 102 start 102; 12
        // and 103 start 103; 104 starts 104. For example, a press of 10 calls
        // StartOriginsQuestProcedure with 101.
        if (buttonID == 0 || buttonID == 10 || buttonID == 101) {
            StartOriginsQuestProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, 101);
        } else if (buttonID == 11 || buttonID == 102) {
            StartOriginsQuestProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, 102);
        } else if (buttonID == 12 || buttonID == 103) {
            StartOriginsQuestProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, 103);
        } else if (buttonID == 104) {
            StartOriginsQuestProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, 104);
        } else if (buttonID == 1) {
            OriginsQuestDialogCloseProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        }
    }
}
