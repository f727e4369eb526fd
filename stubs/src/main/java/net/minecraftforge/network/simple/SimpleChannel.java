// Stand-in for Forge's SimpleChannel: encodes each message, decodes it and hands it to its handler on the other side, in one process.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public synchronized <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index out of range: " + index);
        }
        if (byIndex.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Message " + messageType.getName() + " or index " + index
                    + " already registered on channel " + name);
        }
        Codec<M> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, codec);
        byType.put(messageType, codec);
    }

    /** Client to server: handled at once with the client's server player as the sender. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, NetworkHooks.getLocalClientPlayer());
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, player);
        }
    }

    public <M> void sendTo(M message, Connection manager, NetworkDirection direction) {
        if (direction == NetworkDirection.PLAY_TO_CLIENT) {
            deliver(message, direction, manager.getPlayer());
        } else {
            // The connection argument is ignored for messages to the server: the local client's
            // player is always taken as the sender, where Forge sends over the given connection.
            deliver(message, direction, NetworkHooks.getLocalClientPlayer());
        }
    }

    /**
     * Encodes the message with its index, decodes it again and, when the receiving side runs in this process,
     * calls the handler. To the server the sender is the given player; to a client, the message arrives only
     * when that player is the one behind the running client (else it is dropped after decoding).
     */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer player) {
        Codec<M> codec;
        synchronized (this) {
            codec = (Codec<M>) byType.get(message.getClass());
        }
        if (codec == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(codec.index);
        codec.encoder.accept(message, buf);

        int index = buf.readUnsignedByte();
        Codec<Object> received;
        synchronized (this) {
            received = (Codec<Object>) byIndex.get(index);
        }
        Object decoded = received.decoder.apply(buf);
        buf.release();

        boolean arrives = direction == NetworkDirection.PLAY_TO_SERVER ? player != null
                : player != null && player == NetworkHooks.getLocalClientPlayer();
        if (!arrives) {
            return;
        }
        if (received.direction.isPresent() && received.direction.get() != direction) {
            System.err.println("[network] " + name + ": message " + received.type.getSimpleName()
                    + " received in the wrong direction " + direction + ", dropped");
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction,
                direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
        // The handler runs on the sending thread before send returns, whereas Forge runs it later
        // on the receiving side's network thread.
        received.handler.accept(decoded, () -> context);
    }
}
