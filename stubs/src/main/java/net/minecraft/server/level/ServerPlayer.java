// Stand-in for Minecraft's ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import java.util.Set;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkHooks;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    // connection: set when the player list places the player
    public ServerGamePacketListenerImpl f_8906_;
    // gameMode
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private GameType gameType = GameType.SURVIVAL;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private Entity camera;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.camera = this;
    }

    // createCommandSourceStack: commands run as this player, with its operator level
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, m_284548_(), m_20182_(), this, f_8924_.m_129944_(m_36316_()),
                m_36316_().getName(), false);
    }

    // hasPermissions: this player's operator level reaches the given one
    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_129944_(m_36316_()) >= level;
    }

    // getAdvancements: kept by the player list under this player's UUID
    public PlayerAdvancements m_8960_() {
        return f_8924_.m_6846_().m_11296_(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    // closeContainer: the game's close packet takes the local client's player back to its inventory menu and shuts its screen.
    @Override
    public void m_6915_() {
        super.m_6915_();
        if (this != NetworkHooks.getLocalClientPlayer()) return;
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            mc.f_91074_.f_36096_ = mc.f_91074_.f_36095_;
            mc.m_91152_(null);
        });
    }

    // ---- game mode ----

    public boolean m_143403_(GameType type) {
        if (type == gameType) return false;
        this.gameType = type;
        this.m_150110_().f_35937_ = type == GameType.CREATIVE;
        return true;
    }

    public GameType gameType() {
        return gameType;
    }

    @Override
    public boolean m_5833_() {
        return gameType == GameType.SPECTATOR;
    }

    // ---- teleporting ----

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.m_8127_();
        if (level != this.m_9236_()) changeLevelTo(level);
        this.m_7678_(x, y, z, yRot, xRot);
        this.m_5616_(yRot);
    }

    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
            float yRot, float xRot) {
        double nx = relative.contains(RelativeMovement.X) ? this.m_20185_() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? this.m_20186_() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? this.m_20189_() + z : z;
        float ny2 = relative.contains(RelativeMovement.Y_ROT) ? this.m_146908_() + yRot : yRot;
        float nx2 = relative.contains(RelativeMovement.X_ROT) ? this.m_146909_() + xRot : xRot;
        this.m_8999_(level, nx, ny, nz, ny2, nx2);
        return true;
    }

    // Moves the player into another level and posts Forge's dimension-change event.
    private void changeLevelTo(ServerLevel level) {
        ServerLevel from = this.m_284548_();
        if (from != null) from.removeEntity(this);
        this.changeLevel(level);
        level.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this,
                from == null ? null : from.m_46472_(), level.m_46472_()));
    }

    // ---- respawn point ----

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = pos == null ? Level.f_46428_ : dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    public ResourceKey<Level> respawnDimension() {
        return respawnDimension;
    }

    public BlockPos respawnPosition() {
        return respawnPosition;
    }

    public float respawnAngle() {
        return respawnAngle;
    }

    // restoreFrom(old, keepEverything): a respawned player keeps the old one's entity id, game mode and respawn
    // point; then Forge's PlayerEvent.Clone lets the mods copy the rest (wasDeath unless everything is kept).
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        this.m_20234_(old.m_19879_());
        this.m_143403_(old.gameType);
        this.m_9158_(old.respawnDimension, old.respawnPosition, old.respawnAngle, old.respawnForced, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    // ---- experience, camera, connection state ----

    public void m_9174_(int levels) {
        this.f_36078_ = Math.max(0, levels);
    }

    public void m_9213_(Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    public Entity camera() {
        return camera;
    }

    public boolean m_9232_() {
        return disconnected;
    }

    public void markDisconnected() {
        this.disconnected = true;
    }
}
