// Stand-in for the host mod's SetupAnimationsProcedure: only its animation message, sent server -> client.
// The client side keeps each animation it is told to play (entity id and name) in PLAYED.
package net.mcreator.jujutsukaisen.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public class SetupAnimationsProcedure {
    public static final List<String> PLAYED = Collections.synchronizedList(new ArrayList<>());

    public static class JujutsuKaisenModAnimationMessage {
        private final Component animation;
        private final int target;
        private final boolean override;

        public JujutsuKaisenModAnimationMessage(Component animation, int target, boolean override) {
            this.animation = animation;
            this.target = target;
            this.override = override;
        }

        public JujutsuKaisenModAnimationMessage(FriendlyByteBuf buffer) {
            this(Component.m_237113_(buffer.m_130277_()), buffer.m_130242_(), buffer.readBoolean());
        }

        public static void buffer(JujutsuKaisenModAnimationMessage message, FriendlyByteBuf buffer) {
            buffer.m_130070_(message.animation.getString());
            buffer.m_130130_(message.target);
            buffer.writeBoolean(message.override);
        }

        public static void handler(JujutsuKaisenModAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> PLAYED.add(message.target + " " + message.animation.getString() + (message.override ? " override" : "")));
            context.setPacketHandled(true);
        }
    }
}
