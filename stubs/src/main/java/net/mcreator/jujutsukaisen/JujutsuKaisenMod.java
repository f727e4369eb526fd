// Stand-in for the host mod's main class JujutsuKaisenMod: registers the host's registries on the mod bus, its
// messages on PACKET_HANDLER, and its game-bus listeners (player variables, queued server work, HUD overlays).
package net.mcreator.jujutsukaisen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.client.screens.QuestoverlayOverlay;
import net.mcreator.jujutsukaisen.client.screens.SixeyeoverlayOverlay;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModSounds;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.OverLayFirstProcedure;
import net.mcreator.jujutsukaisen.procedures.PlayerjumpsProcedure;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(JujutsuKaisenMod.MODID)
public class JujutsuKaisenMod {
    public static final String MODID = "jujutsu_kaisen";
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    private static int messageID = 0;

    public JujutsuKaisenMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        JujutsuKaisenModSounds.REGISTRY.register(bus);
        JujutsuKaisenModItems.REGISTRY.register(bus);
        JujutsuKaisenModEntities.REGISTRY.register(bus);
        JujutsuKaisenModMobEffects.REGISTRY.register(bus);
        JujutsuKaisenModParticleTypes.REGISTRY.register(bus);
        JujutsuKaisenModAttributes.REGISTRY.register(bus);
        bus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, JujutsuKaisenModEntities::registerAttributes);
        bus.addListener(EventPriority.NORMAL, false, EntityAttributeModificationEvent.class, JujutsuKaisenModAttributes::addAttributes);

        addNetworkMessage(JujutsuKaisenModVariables.PlayerVariablesSyncMessage.class, JujutsuKaisenModVariables.PlayerVariablesSyncMessage::buffer,
                JujutsuKaisenModVariables.PlayerVariablesSyncMessage::new, JujutsuKaisenModVariables.PlayerVariablesSyncMessage::handler);
        addNetworkMessage(SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage.class, SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage::buffer,
                SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage::new, SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage::handler);

        IEventBus game = MinecraftForge.EVENT_BUS;
        JujutsuKaisenModVariables.registerListeners(game);
        game.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, JujutsuKaisenMod::tick);
        game.addListener(EventPriority.NORMAL, false, LivingEvent.LivingJumpEvent.class, PlayerjumpsProcedure::onEntityJump);
        game.addListener(EventPriority.NORMAL, false, RenderGuiEvent.Pre.class, OverLayFirstProcedure::renderGUI);
        game.addListener(EventPriority.NORMAL, false, RenderGuiEvent.Pre.class, DomainCutinOverlay::onRenderGui);
        game.addListener(EventPriority.NORMAL, false, RenderGuiEvent.Pre.class, QuestoverlayOverlay::eventHandler);
        game.addListener(EventPriority.NORMAL, false, RenderGuiEvent.Pre.class, SixeyeoverlayOverlay::eventHandler);
    }

    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer) {
        PACKET_HANDLER.registerMessage(messageID++, messageType, encoder, decoder, messageConsumer, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    // Work waiting for the server: each entry counts its ticks down and runs at zero, on the server tick END.
    private static final List<QueuedWork> workQueue = new ArrayList<>();

    private static final class QueuedWork {
        final Runnable action;
        int ticks;

        QueuedWork(Runnable action, int ticks) {
            this.action = action;
            this.ticks = ticks;
        }
    }

    /**
     * Work is queued here from any thread; the host mod's own method queues it only when called on
     * the server thread and otherwise drops it.
     */
    public static void queueServerWork(int tick, Runnable action) {
        synchronized (workQueue) {
            workQueue.add(new QueuedWork(action, tick));
        }
    }

    private static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        List<Runnable> due = new ArrayList<>();
        synchronized (workQueue) {
            for (Iterator<QueuedWork> it = workQueue.iterator(); it.hasNext();) {
                QueuedWork work = it.next();
                // With the test at <= 0, a tick of 1 runs on the first END tick (1 goes to 0), and
                // a tick of 0 or less also runs there (0 goes to -1); the host mod runs work only
                // when its count lands exactly on 0, so a tick of 0 never runs there.
                if (--work.ticks <= 0) {
                    due.add(work.action);
                    it.remove();
                }
            }
        }
        due.forEach(Runnable::run);
    }
}
