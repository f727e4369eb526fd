// Stand-in for Minecraft's Minecraft (the client): only the members this mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.server.ServerLifecycleHooks;

// The client singleton. The launcher sets the player, level, connection and resource manager;
// the thread that first asks for the instance is the client thread.
public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;

    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(f_91063_.m_109153_(), blockRenderer, modelManager);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemColors itemColors = new ItemColors();
    private ResourceManager resourceManager = ResourceManager.ofClassPath("assets");
    private ClientPacketListener connection;
    private Entity cameraEntity;

    protected Minecraft() {
    }

    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Closes the old screen and opens the new one at the window's GUI-scaled size. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            // The keys held are let go, as the game does when a screen opens.
            KeyMapping.all().forEach(KeyMapping::release);
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    public boolean m_18695_() {
        return Thread.currentThread() == clientThread;
    }

    /** Runs the task now on the client thread, else queues it for {@link #runTasks()}. */
    public void execute(Runnable task) {
        if (m_18695_()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** What the key mappings ask for in a client tick with no screen open, as the game's own key handling does. */
    public void handleKeybinds() {
        // A hotbar key selects its slot; the server's player follows, as the game's carried-item packet tells it.
        for (int i = 0; i < f_91066_.keyHotbarSlots.length; i++) {
            if (f_91066_.keyHotbarSlots[i].m_90859_()) {
                f_91074_.m_150109_().selected = i;
                NetworkHooks.getLocalClientPlayer().m_150109_().selected = i;
            }
        }
    }

    /** True while an integrated server runs in this process. */
    public boolean m_257720_() {
        return ServerLifecycleHooks.getCurrentServer() != null;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** The entity the camera follows: the one set, else the player. */
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher blockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }
}
