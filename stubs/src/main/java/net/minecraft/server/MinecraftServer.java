// Stand-in for Minecraft's MinecraftServer: levels by dimension, players, commands, advancements, recipes, loot, queued tasks and the tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipes = new RecipeManager();
    private final ServerConnectionListener connection = new ServerConnectionListener(this);
    private final Deque<Runnable> pendingTasks = new ArrayDeque<>();
    private final Map<UUID, Integer> operatorLevels = new HashMap<>();
    private final LootDataManager lootData = new LootDataManager();
    private int tickCount;

    /** The new server becomes the one ServerLifecycleHooks gives. */
    public MinecraftServer() {
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    // getLevel(dimension)
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    // overworld
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    // getAllLevels
    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    // getPlayerList
    public PlayerList m_6846_() {
        return playerList;
    }

    // getCommands
    public Commands m_129892_() {
        return commands;
    }

    // getAdvancements
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    // The loot tables the data packs hold.
    public LootDataManager lootData() {
        return lootData;
    }

    // getConnection
    public ServerConnectionListener m_129919_() {
        return connection;
    }

    // getTickCount
    public int m_129921_() {
        return tickCount;
    }

    /** Makes a player an operator of the given level (0 to 4); the launcher sets it. */
    public void setOperatorLevel(UUID player, int level) {
        operatorLevels.put(player, level);
    }

    // getProfilePermissions(profile): the player's operator level, 0 when not an operator
    public int m_129944_(GameProfile profile) {
        return operatorLevels.getOrDefault(profile.getId(), 0);
    }

    // createCommandSourceStack: the server console, permission 4, in the overworld
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, m_129783_(), Vec3.f_82478_, null, 4, "Server", false);
    }

    // tell(task): queued; queued tasks run at the end of the current tick
    public void m_6937_(TickTask task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    // doRunTask(task): runs it now
    public void m_6367_(TickTask task) {
        task.run();
    }

    /** Runs the work now: the caller is on the server's (only) thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * One server tick: ServerTickEvent START; for each level LevelTickEvent START, the level's own tick
     * (entities, players with their PlayerTickEvents), LevelTickEvent END; then the queued tasks (also those
     * queued while they run); then ServerTickEvent END.
     */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tickLevel();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        runPendingTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    private void runPendingTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /** Posts ServerStoppingEvent, logs every player out and stops being the current server. */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : playerList.m_11314_()) {
            playerList.m_11286_(p);
        }
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }
}
