/*
 * Carries one int slot from client to server, written and read with writeInt/readInt. On the
 * server the slot is range-checked and stored into Technique_Number of the jujutsu_kaisen player
 * variables. PlayerTecniquenameProcedure then recomputes Technique_Name from it, and
 * TechniqueWheelSlots judges that name before anything is synced to the client.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.TechniqueWheelSlots;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server. يضع الفتحة المختارة في `Technique_Number` ويُحدّث اسم التقنية
 * داخل السيرفر عبر PlayerTecniquenameProcedure.
 *
 * إذا كان الاسم الناتج غير صالح أو محجوباً للاعب، يُستعاد الرقم السابق.
 */
public class TechniqueWheelSelectMessage {

    private final int slot;

    public TechniqueWheelSelectMessage(int slot) {
        this.slot = slot;
    }

    public static TechniqueWheelSelectMessage decode(FriendlyByteBuf buf) {
        return new TechniqueWheelSelectMessage(buf.readInt());
    }

    public static void encode(TechniqueWheelSelectMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.slot);
    }

    public static void handler(TechniqueWheelSelectMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Slots outside 1..16 are dropped silently; for example, 0 or 17 change nothing.
            if (player == null || msg.slot < 1 || msg.slot > 16) return;

            player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
                // Saved before the overwrite so the rejection branch can put it back; it is a
                // double because Technique_Number is one, while slot is an int.
                double oldVal = v.Technique_Number;
                v.Technique_Number = msg.slot;
                // تحديث الاسم داخل السيرفر.
                try {
                    // Exceptions from the procedure are swallowed, so the check below sees
                    // whatever Technique_Name it left behind.
                    PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
                } catch (Exception ignored) {}

                // حجب أمان: لا تُقبل إلا تقنية باسم صالح وغير محجوبة.
                String name = v.Technique_Name;
                if (TechniqueWheelSlots.isValidName(name)
                        && !TechniqueWheelSlots.isSkipped(player, name)) {
                    // Only the accepted path calls syncPlayerVariables; on rejection the restored
                    // number and recomputed name are not synced here.
                    v.syncPlayerVariables(player);
                } else {
                    // رفض: استعد الرقم السابق.
                    v.Technique_Number = oldVal;
                    try {
                        // Rerunning the procedure brings Technique_Name back in line with the
                        // restored number.
                        PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
                    } catch (Exception ignored) {}
                }
            });
        });
        context.setPacketHandled(true);
    }
}
