// Stand-in for the host mod's JujutsuKaisenModVariables: the player-variables capability attached to every player
// (copied on respawn with the character, sent to the client player by syncPlayerVariables) and the per-server map variables.
package net.mcreator.jujutsukaisen.network;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class JujutsuKaisenModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
    });

    /** Game-bus listeners: attach to every player, keep the values on respawn, send them on login/respawn/travel. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerListeners(IEventBus bus) {
        bus.addGenericListener(Entity.class, EventPriority.NORMAL, false, (Class) AttachCapabilitiesEvent.class,
                event -> attach((AttachCapabilitiesEvent<Entity>) event));
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, JujutsuKaisenModVariables::clonePlayer);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class, event -> sync(event.getEntity()));
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerRespawnEvent.class, event -> sync(event.getEntity()));
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerChangedDimensionEvent.class, event -> sync(event.getEntity()));
    }

    private static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player)
            event.addCapability(new ResourceLocation(JujutsuKaisenMod.MODID, "player_variables"), new PlayerVariablesProvider());
    }

    private static void clonePlayer(PlayerEvent.Clone event) {
        PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
        PlayerVariables clone = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
        clone.readNBT(original.writeNBT());
        // The player keeps its character, which the host holds as an attribute.
        event.getEntity().m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get())
                .m_22100_(event.getOriginal().m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get()).m_22115_());
    }

    private static void sync(Player player) {
        player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> vars.syncPlayerVariables(player));
    }

    private static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
        private final PlayerVariables playerVariables = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
        }

        @Override
        public Tag serializeNBT() {
            return playerVariables.writeNBT();
        }

        @Override
        public void deserializeNBT(Tag nbt) {
            playerVariables.readNBT(nbt);
        }
    }

    public static class PlayerVariables {
        public double Technique_Number = 0;
        public String Technique_Name = "";
        public double Player_Level = 0;
        public boolean charge_blue = false;
        public String Cursed_technique = "";
        public boolean Camera_Change = false;
        public double Camera_Pattern = 0;
        public double camera_angle = 0;
        public double Camera_X = 0;
        public double Camera_Y = 0;
        public double Camera_Z = 0;

        /** On the server, sends these values to the entity's own client, whose copy takes them over. */
        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer serverPlayer)
                JujutsuKaisenMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new PlayerVariablesSyncMessage(this));
        }

        public Tag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128347_("Technique_Number", Technique_Number);
            nbt.m_128359_("Technique_Name", Technique_Name);
            nbt.m_128347_("Player_Level", Player_Level);
            nbt.m_128379_("charge_blue", charge_blue);
            nbt.m_128359_("Cursed_technique", Cursed_technique);
            nbt.m_128379_("Camera_Change", Camera_Change);
            nbt.m_128347_("Camera_Pattern", Camera_Pattern);
            nbt.m_128347_("camera_angle", camera_angle);
            nbt.m_128347_("Camera_X", Camera_X);
            nbt.m_128347_("Camera_Y", Camera_Y);
            nbt.m_128347_("Camera_Z", Camera_Z);
            return nbt;
        }

        public void readNBT(Tag tag) {
            if (!(tag instanceof CompoundTag nbt))
                return;
            Technique_Number = nbt.m_128459_("Technique_Number");
            Technique_Name = nbt.m_128461_("Technique_Name");
            Player_Level = nbt.m_128459_("Player_Level");
            charge_blue = nbt.m_128471_("charge_blue");
            Cursed_technique = nbt.m_128461_("Cursed_technique");
            Camera_Change = nbt.m_128471_("Camera_Change");
            Camera_Pattern = nbt.m_128459_("Camera_Pattern");
            camera_angle = nbt.m_128459_("camera_angle");
            Camera_X = nbt.m_128459_("Camera_X");
            Camera_Y = nbt.m_128459_("Camera_Y");
            Camera_Z = nbt.m_128459_("Camera_Z");
        }

        private void copyFrom(PlayerVariables other) {
            readNBT(other.writeNBT());
        }
    }

    /** Carries a player's variables to the client, field by field. */
    public static class PlayerVariablesSyncMessage {
        private final PlayerVariables data;

        public PlayerVariablesSyncMessage(PlayerVariables data) {
            this.data = data;
        }

        public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
            data = new PlayerVariables();
            data.Technique_Number = buffer.readDouble();
            data.Technique_Name = buffer.m_130277_();
            data.Player_Level = buffer.readDouble();
            data.charge_blue = buffer.readBoolean();
            data.Cursed_technique = buffer.m_130277_();
            data.Camera_Change = buffer.readBoolean();
            data.Camera_Pattern = buffer.readDouble();
            data.camera_angle = buffer.readDouble();
            data.Camera_X = buffer.readDouble();
            data.Camera_Y = buffer.readDouble();
            data.Camera_Z = buffer.readDouble();
        }

        public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
            PlayerVariables d = message.data;
            buffer.writeDouble(d.Technique_Number);
            buffer.m_130070_(d.Technique_Name);
            buffer.writeDouble(d.Player_Level);
            buffer.writeBoolean(d.charge_blue);
            buffer.m_130070_(d.Cursed_technique);
            buffer.writeBoolean(d.Camera_Change);
            buffer.writeDouble(d.Camera_Pattern);
            buffer.writeDouble(d.camera_angle);
            buffer.writeDouble(d.Camera_X);
            buffer.writeDouble(d.Camera_Y);
            buffer.writeDouble(d.Camera_Z);
        }

        public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null)
                    player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> vars.copyFrom(message.data));
            });
            context.setPacketHandled(true);
        }
    }

    /** The map variables, one instance per server (a client level gets its own, filled by nothing). */
    public static class MapVariables {
        /**
         * The map variables here live only in this in-memory map, with one instance per running
         * server, so they are never written to the world and start at zero each time a server
         * starts. The host mod instead keeps its map variables in the world's saved data, which is
         * reloaded with the world.
         */
        private static final Map<MinecraftServer, MapVariables> PER_SERVER = new WeakHashMap<>();
        private static final MapVariables CLIENT = new MapVariables();

        public double ParticleR = 0;
        public double ParticleG = 0;
        public double ParticleB = 0;
        public boolean starting_quest = false;

        public static MapVariables get(LevelAccessor world) {
            if (world instanceof ServerLevel level && level.m_7654_() != null) {
                synchronized (PER_SERVER) {
                    return PER_SERVER.computeIfAbsent(level.m_7654_(), server -> new MapVariables());
                }
            }
            return CLIENT;
        }

        /** The values live in the one instance already; nothing is sent. */
        public void syncData(LevelAccessor world) {
        }
    }
}
