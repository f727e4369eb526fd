// Stand-in for Minecraft's Minecraft (the client): only the members this mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiFunction;
import java.util.function.Function;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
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
    private int rightClickDelay;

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
        if (f_91074_.m_6117_()) {
            if (!f_91066_.keyUse.m_90857_()) both(p -> {
                p.releaseUsingItem();
                return InteractionResult.PASS;
            });
            while (f_91066_.keyAttack.m_90859_()) { }
            while (f_91066_.keyUse.m_90859_()) { }
        } else {
            while (f_91066_.keyAttack.m_90859_()) startAttack();
            while (f_91066_.keyUse.m_90859_()) startUseItem();
        }
        if (rightClickDelay > 0) rightClickDelay--;
        if (f_91066_.keyUse.m_90857_() && rightClickDelay == 0 && !f_91074_.m_6117_()) startUseItem();
    }

    /**
     * What the crosshair points at: an entity the look meets within 3 blocks, nearer than the first block it meets
     * within 4.5, or that block; null when nothing is there.
     */
    public HitResult pick() {
        Vec3 eye = f_91074_.m_146892_();
        Vec3 look = f_91074_.m_20154_();
        BlockHitResult block = f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(4.5)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
        double reach = block.m_6662_() == HitResult.Type.MISS ? 3 : Math.min(3, eye.m_82554_(block.m_82450_()));
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        HitResult hit = block.m_6662_() == HitResult.Type.MISS ? null : block;
        for (Entity entity : f_91073_.m_6249_(f_91074_, f_91074_.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1), Entity::m_6087_)) {
            AABB box = entity.m_20191_();
            Vec3 at = box.m_82390_(eye) ? eye : box.m_82371_(eye, end).orElse(null);
            if (at != null && eye.m_82554_(at) <= reach) {
                reach = eye.m_82554_(at);
                hit = new EntityHitResult(entity, at);
            }
        }
        return hit;
    }

    /**
     * A right click, with each hand until one is used: on the entity in the crosshair (EntityInteractSpecific, then
     * EntityInteract), or on the block (RightClickBlock, the block's use, else the item's useOn), then the item's own
     * use (RightClickItem).
     */
    private void startUseItem() {
        rightClickDelay = 4;
        HitResult hit = pick();
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = InteractionResult.PASS;
            if (hit instanceof EntityHitResult target) {
                Vec3 at = target.m_82450_().m_82546_(target.m_82443_().m_20182_());
                result = bothOn(target.m_82443_(), (p, e) -> p.interactAt(e, at, hand));
                if (!result.consumesAction()) {
                    result = bothOn(target.m_82443_(), (p, e) -> p.m_36157_(e, hand));
                }
            } else if (hit instanceof BlockHitResult target) {
                result = both(p -> p.useItemOn(hand, target));
                if (result == InteractionResult.FAIL) return;
            }
            if (!result.consumesAction() && !f_91074_.m_21120_(hand).m_41619_()) result = both(p -> p.useItem(hand));
            if (result.consumesAction()) {
                f_91074_.m_21011_(hand, true);
                return;
            }
        }
    }

    /** A left click: the entity in the crosshair is attacked, the block in it broken (on the server). */
    private void startAttack() {
        HitResult hit = pick();
        if (hit instanceof EntityHitResult target) {
            bothOn(target.m_82443_(), (p, e) -> {
                p.m_5706_(e);
                return InteractionResult.PASS;
            });
        } else if (hit instanceof BlockHitResult target && NetworkHooks.getLocalClientPlayer() != null) {
            NetworkHooks.getLocalClientPlayer().f_8941_.destroyBlock(target.m_82425_());
        }
        f_91074_.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    /** The client's player acts, then the server's player does the same, as the game's packet reaches the server. */
    private InteractionResult both(Function<Player, InteractionResult> action) {
        InteractionResult result = action.apply(f_91074_);
        if (NetworkHooks.getLocalClientPlayer() != null) action.apply(NetworkHooks.getLocalClientPlayer());
        return result;
    }

    /** The same on the entity: each player acts on its own level's entity of that id, when it has one. */
    private InteractionResult bothOn(Entity target, BiFunction<Player, Entity, InteractionResult> action) {
        int id = target.m_19879_();
        return both(p -> {
            Entity entity = p.m_9236_().m_6815_(id);
            return entity == null ? InteractionResult.PASS : action.apply(p, entity);
        });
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
