/*
 * Handles a client-chosen blood skill id on the server. The handler applies its gates in order:
 * the player must pass CursedWombUtil.isYuji, the id must resolve in YujiBloodRegistry, the stage
 * must be positive with enough eaten for the skill, and TECHNIQUENUMBER must not read non-zero. It
 * then zeroes the four technique attributes and clears charge flags. Next it stores the skill's
 * slot through CursedWombUtil and into Technique_Number, syncs, reruns PlayerTecniquenameProcedure
 * and confirms in chat, with YujiBloodDebug logging a snapshot before and after.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;
import com.Lansano.jujutsu_origins.utils.YujiBloodDebug;
import com.Lansano.jujutsu_origins.yuji.YujiBloodRegistry;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.network.NetworkEvent;

public class YujiBloodSelectMessage {

    private final int skillId;

    public YujiBloodSelectMessage(int skillId) {
        this.skillId = skillId;
    }

    public static YujiBloodSelectMessage decode(FriendlyByteBuf buf) {
        return new YujiBloodSelectMessage(buf.readInt());
    }

    public static void encode(YujiBloodSelectMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.skillId);
    }

    public static void handler(YujiBloodSelectMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            // A non-Yuji player gets a red message and nothing else changes.
            if (!CursedWombUtil.isYuji(player)) {
                player.m_213846_(Component.m_237115_("msg.jujutsu_origins.yuji_blood_none")
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            YujiBloodRegistry.SkillDef def = YujiBloodRegistry.get(msg.skillId);
            // Unknown ids are ignored without any message.
            if (def == null) return;

            int eaten = CursedWombUtil.getEaten(player);
            int stage = CursedWombUtil.getYujiStage(player);
            // A stage of 0 or less and too few eaten are both rejected; the message passes
            // def.requiredEaten as its argument.
            if (stage <= 0 || !YujiBloodRegistry.isUnlocked(def, eaten)) {
                player.m_213846_(Component.m_237110_(
                        "msg.jujutsu_origins.yuji_blood_locked", def.requiredEaten)
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            AttributeInstance techAttr = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
            YujiBloodDebug.log("SELECT skill=" + msg.skillId + " BEFORE " + YujiBloodDebug.snapshot(player));

            // When the attribute exists and m_22135_ reads non-zero, selection is refused with the
            // technique_in_progress message; a missing attribute does not block.
            if (techAttr != null && techAttr.m_22135_() != 0) {
                player.m_213846_(Component.m_237115_("msg.jujutsu_origins.technique_in_progress")
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            // Each attribute is null-checked separately, and any exception in this block is
            // swallowed so the rest of the selection still runs.
            try {
                if (techAttr != null) techAttr.m_22100_(0);
                AttributeInstance tick = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUETICK.get());
                if (tick != null) tick.m_22100_(0);
                AttributeInstance done = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUEDONE.get());
                if (done != null) done.m_22100_(0);
                AttributeInstance charge = player.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
                if (charge != null) charge.m_22100_(0);
            } catch (Exception ignored) {}

            // مسح أعلام الشحن للفتحات 1-5.
            for (int s = 1; s <= 5; s++) {
                String flag = CursedWombUtil.getChargeFlagForSlot(s);
                if (flag != null) player.getPersistentData().m_128473_(flag);
            }
            // مسح أعلام التشارج الخاصة بتقنيات الدم.
            player.getPersistentData().m_128473_("charge_convergence");
            player.getPersistentData().m_128473_("charge_slicing_exorcism");
            player.getPersistentData().m_128473_("charge_piercing_blood");
            player.getPersistentData().m_128473_("charge_blood_meteorite");
            player.getPersistentData().m_128473_("charge_supernova");

            // The slot is stored through CursedWombUtil and also in Technique_Number, which is
            // then synced to the client.
            CursedWombUtil.setYujiBloodSlot(player, def.slot);
            player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
                v.Technique_Number = def.slot;
                v.syncPlayerVariables(player);
            });
            try {
                // Runs after the sync; errors are swallowed so the confirmation message is still
                // sent.
                PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
            } catch (Exception ignored) {}

            YujiBloodDebug.log("SELECT skill=" + msg.skillId + " AFTER " + YujiBloodDebug.snapshot(player));

            // The confirmation passes def.name as its argument and is coloured red, like the error
            // messages.
            player.m_213846_(Component.m_237110_(
                    "msg.jujutsu_origins.yuji_blood_selected", def.name)
                    .m_130940_(ChatFormatting.RED));
        });
        context.setPacketHandled(true);
    }
}
