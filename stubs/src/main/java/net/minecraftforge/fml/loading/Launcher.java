// Stand-in for the start of Forge and the game: loads the mods on the class path as Forge would, starts a server with
// its levels and one player (and, as a client, the integrated client), ticks it and reads console lines.
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.MixinEnvironment;

public final class Launcher {

    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static Launcher running;

    public final boolean client;
    public final MinecraftServer server;
    /** The player; a new one after each respawn. */
    public ServerPlayer player;
    public final LocalPlayer clientPlayer;

    /** A mod found through a META-INF/mods.toml: its id, the mods it loads after, and its class-path root. */
    private record ModFile(String id, List<String> after, URL root) {
    }

    /** What a class's annotations say: the mod it is, or the bus and sides it subscribes for. */
    private static final class Scanned {
        String name;
        String modId;
        String subscriberModId;
        boolean subscriber;
        String bus = "FORGE";
        final List<String> sides = new ArrayList<>();
    }

    /**
     * Starts the game once in this JVM and returns it; later calls return the same game. A client start also opens
     * the integrated client, whose player is the same profile as the server's.
     */
    public static synchronized Launcher start(boolean client) {
        if (running == null) {
            running = new Launcher(client);
        }
        return running;
    }

    private Launcher(boolean client) {
        this.client = client;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (!MixinAgent.active()) {
            System.out.println("[launcher] no mixin agent: started without -javaagent, the mixins are not applied");
        }
        List<ModFile> mods = findMods();
        List<Scanned> classes = new ArrayList<>();
        for (ModFile mod : mods) {
            int from = classes.size();
            scan(mod.root(), classes);
            // A subscriber that names no modid belongs to the mod whose file holds it.
            for (Scanned scanned : classes.subList(from, classes.size())) {
                if (scanned.subscriber && scanned.subscriberModId == null) {
                    scanned.subscriberModId = mod.id();
                }
            }
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (ModFile mod : mods) {
            construct(mod, classes, modBus);
        }
        for (ResourceKey<?> key : ForgeRegistries.registryKeys()) {
            modBus.post(new RegisterEvent((ResourceKey) key));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new EntityAttributeModificationEvent());
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            // As Forge does, client configs are loaded (and written) only on a client.
            if (config.getType() == ModConfig.Type.CLIENT && !client) continue;
            config.load();
            System.out.println("[launcher] config " + config.getFullPath() + " (" + config.getType() + ")");
        }
        modBus.post(new FMLCommonSetupEvent());
        Minecraft mc = null;
        if (client) {
            mc = Minecraft.m_91087_();
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderers);
            renderers.entityRenderers().forEach(mc.m_91290_()::registerProvider);
            renderers.blockEntityRenderers().forEach(mc.blockEntityRenderDispatcher()::registerProvider);
            modBus.post(new EntityRenderersEvent.AddLayers());
            modBus.post(new RegisterShadersEvent(mc.m_91098_()));
            modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        }

        // The damage types that the data packs on the class path define (data/<ns>/damage_type/<path>.json).
        for (ResourceLocation id : dataFiles("damage_type")) {
            Registry.of(Registries.f_268580_).put(id, new DamageType(damageTypeMessageId(id)));
        }

        TagLoader.load(Registries.f_268580_, "damage_type", dataFiles("tags/damage_type"));

        RegistryDataLoader.loadWorldgen(dataFiles("worldgen/structure"), dataFiles("worldgen/structure_set"));
        server = new MinecraftServer();
        server.getRecipeManager().load(dataFiles("recipes"));
        server.addLevel(new ServerLevel(server, Level.f_46428_, FlatLevelSource.overworld()));
        for (ResourceLocation dimension : dataFiles("dimension")) {
            server.addLevel(new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, dimension),
                    FlatLevelSource.of(dataJson(dimension, "dimension"))));
        }
        server.lootData().load(dataFiles("loot_tables"));
        for (ServerLevel level : server.m_129785_()) {
            System.out.println("[launcher] level " + level.m_46472_().m_135782_());
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        server.setOperatorLevel(profile.getId(), 4);
        if (client) {
            ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
            clientPlayer = new LocalPlayer(clientLevel, profile);
            mc.f_91073_ = clientLevel;
            mc.f_91074_ = clientPlayer;
            clientLevel.m_104627_(clientPlayer.m_19879_(), clientPlayer);
            // The client's side of a menu the server opens: its own menu from the extra data, shown in its screen.
            NetworkHooks.setClientMenuOpener((serverMenu, windowId, title, extraData) -> {
                MenuType<?> type = serverMenu.menuType();
                AbstractContainerMenu menu = (AbstractContainerMenu) type.create(windowId, clientPlayer.m_150109_(), extraData);
                clientPlayer.f_36096_ = menu;
                MenuScreens.open(type, menu, clientPlayer.m_150109_(), title);
            });
        } else {
            clientPlayer = null;
        }
        player = new ServerPlayer(server, server.m_129783_(), profile);
        if (client) {
            clientPlayer.m_20234_(player.m_19879_());
            NetworkHooks.setLocalClientPlayer(player);
        }
        server.m_6846_().m_11261_(new Connection(player), player);
        System.out.println("[launcher] " + profile.getName() + " joined the game");
        if (client) {
            syncClient();
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(clientPlayer));
        }
        if (MixinAgent.active()) {
            // Loads every class a mixin targets that has not loaded yet, as Mixin's audit does.
            MixinEnvironment.getCurrentEnvironment().audit();
            System.out.println("[launcher] mixin configs " + MixinAgent.CONFIGS + ": " + MixinAgent.APPLIED.size()
                    + " mixin classes applied, " + MixinAgent.FAILURES.size() + " failures");
            MixinAgent.FAILURES.forEach(failure -> System.out.println("[launcher] mixin failure: " + failure));
        }
    }

    /** Advances the game by the given number of ticks: the server's tick, then the client's and a frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            if (client) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                Minecraft.m_91087_().runTasks();
                if (Minecraft.m_91087_().f_91080_ == null) {
                    Minecraft.m_91087_().handleKeybinds();
                }
                clientPlayer.tickInput();
                syncClient();
                // The client's player ages one tick per client tick, as its own tick does in the game; so do the
                // entities only the client holds.
                clientPlayer.f_19797_++;
                Minecraft.m_91087_().f_91073_.entityList().stream()
                        .filter(e -> e != clientPlayer && !mirrors.containsValue(e)).forEach(Entity::m_8119_);
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                // A frame after each tick; it shows the state that tick left.
                Minecraft.m_91087_().f_91063_.render(1f);
            }
        }
    }

    /** The death screen's Respawn button: a dead player comes back as a new player at its spawn point. */
    public void respawn() {
        if (player.m_21224_()) {
            player = server.m_6846_().respawn(player, false);
            if (client) {
                NetworkHooks.setLocalClientPlayer(player);
                syncClient();
            }
        }
    }

    /** Runs a command line (without its slash) as the player; returns the command's result, 0 on failure. */
    public int command(String line) {
        return server.m_129892_().m_230957_(player.m_20203_(), line);
    }

    /** A keystroke of the client's player (a GLFW key code): pressed and let go, through the keyboard handler. */
    public void pressKey(int key) {
        holdKey(key, true);
        holdKey(key, false);
    }

    /** Presses (down) or lets go of a key (a GLFW key code). */
    public void holdKey(int key, boolean down) {
        Minecraft.m_91087_().keyboardHandler.keyPress(key, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    /** Types a character, for the open screen. */
    public void typeChar(char c) {
        Minecraft.m_91087_().keyboardHandler.charTyped(c, 0);
    }

    /** Moves the mouse cursor to (x, y), in GUI-scaled coordinates; with a button held it drags. */
    public void moveMouse(double x, double y) {
        Minecraft.m_91087_().mouseHandler.onMove(x, y);
    }

    /** A click of a mouse button (0 left, 1 right) at the cursor: pressed and let go. */
    public void click(int button) {
        holdMouse(button, true);
        holdMouse(button, false);
    }

    /** Presses (down) or lets go of a mouse button at the cursor. */
    public void holdMouse(int button, boolean down) {
        Minecraft.m_91087_().mouseHandler.onPress(button, down);
    }

    /** Turns the mouse wheel by the amount (up is positive) at the cursor. */
    public void scroll(double amount) {
        Minecraft.m_91087_().mouseHandler.onScroll(amount);
    }

    /** The player jumps: the jump key (space) is held for one client tick. */
    public void jump() {
        holdKey(GLFW.GLFW_KEY_SPACE, true);
        tick(1);
        holdKey(GLFW.GLFW_KEY_SPACE, false);
    }

    /** Holds down or lets go of the sneak key (left shift); the player sneaks from the next client tick. */
    public void sneak(boolean down) {
        holdKey(GLFW.GLFW_KEY_LEFT_SHIFT, down);
    }

    /** Turns the client's player to the rotation, as the mouse does; the server's player follows on the next client tick. */
    public void look(float yRot, float xRot) {
        clientPlayer.lookTo(yRot, xRot);
    }

    /** A right click on what the crosshair points at: the button is held for the client tick that uses it. */
    public void use() {
        use(1);
    }

    /** Holds the right button for the given client ticks, as for drawing a bow or eating, then lets it go. */
    public void use(int ticks) {
        holdMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, ticks);
    }

    /** A left click on what the crosshair points at, held for the client tick that handles it: the entity there is attacked, the block broken. */
    public void attack() {
        holdMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, 1);
    }

    /** Presses a mouse button, holds it for the client ticks and lets it go. */
    private void holdMouse(int button, int ticks) {
        holdMouse(button, true);
        tick(ticks);
        holdMouse(button, false);
    }

    /** The client's copies of the entities near its player, by the server's entity. */
    private final Map<Entity, Entity> mirrors = new LinkedHashMap<>();

    /**
     * The entities within 128 blocks of the player, as the game sends them to its client: each gets a client copy
     * with the same id and UUID that follows its position, motion, rotation, name, health and death time, and goes when
     * it does.
     */
    private void syncEntities() {
        Minecraft mc = Minecraft.m_91087_();
        ResourceKey<Level> dimension = player.m_9236_().m_46472_();
        if (mc.f_91073_.m_46472_() != dimension) {
            mirrors.values().forEach(Entity::m_146870_);
            mirrors.clear();
            mc.f_91073_.removeEntity(clientPlayer);
            mc.f_91073_ = new ClientLevel(dimension);
            clientPlayer.setLevel(mc.f_91073_);
            mc.f_91073_.m_104627_(clientPlayer.m_19879_(), clientPlayer);
        }
        AABB near = player.m_20191_().m_82400_(128);
        List<Entity> seen = new ArrayList<>();
        for (Entity entity : player.m_9236_().entityList()) {
            if (entity == player || entity.m_213877_() || !entity.m_20191_().m_82381_(near)) {
                continue;
            }
            Entity copy = mirrors.get(entity);
            if (copy == null) {
                copy = entity.m_6095_().m_20615_(mc.f_91073_);
                if (copy == null) {
                    continue;
                }
                copy.m_20234_(entity.m_19879_());
                copy.assignUUID(entity.m_20148_());
                copy.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                mirrors.put(entity, copy);
                mc.f_91073_.m_104627_(copy.m_19879_(), copy);
            }
            seen.add(entity);
            copy.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            copy.m_20256_(entity.m_20184_());
            copy.m_146922_(entity.m_146908_());
            copy.m_146926_(entity.m_146909_());
            copy.m_6593_(entity.m_7770_());
            if (copy instanceof LivingEntity living && entity instanceof LivingEntity original) {
                living.m_21153_(original.m_21223_());
                living.f_20919_ = original.f_20919_;
            }
        }
        mirrors.entrySet().removeIf(mirror -> {
            if (seen.contains(mirror.getKey())) {
                return false;
            }
            mirror.getValue().m_146870_();
            return true;
        });
    }

    /** What the game syncs to its client: game time, position, motion, on-ground, rotation, operator level, creative mode, health, attributes and effects. */
    private void syncClient() {
        syncEntities();
        // The blocks within 64 blocks of the player, as the chunks and block updates the game sends.
        ((ClientLevel) clientPlayer.m_9236_()).syncBlocks(player.m_9236_(), player.m_20183_(), 4);
        clientPlayer.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        clientPlayer.m_20256_(player.m_20184_());
        clientPlayer.m_6853_(player.m_20096_());
        clientPlayer.m_146922_(player.m_146908_());
        clientPlayer.m_146926_(player.m_146909_());
        clientPlayer.setPermissionLevel(server.m_129944_(player.m_36316_()));
        clientPlayer.m_150110_().f_35937_ = player.m_150110_().f_35937_;
        ((ClientLevel) clientPlayer.m_9236_()).setGameTime(player.m_9236_().m_46467_());
        for (AttributeInstance attribute : player.m_21204_().all()) {
            AttributeInstance mirror = clientPlayer.m_21051_(attribute.attribute());
            if (mirror != null) {
                mirror.m_22100_(attribute.m_22115_());
                for (AttributeModifier modifier : List.copyOf(mirror.modifiers())) {
                    mirror.m_22120_(modifier.id());
                }
                attribute.modifiers().forEach(mirror::m_22125_);
            }
        }
        clientPlayer.m_21153_(player.m_21223_());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            clientPlayer.m_8061_(slot, player.m_6844_(slot).m_41777_());
        }
        clientPlayer.m_21219_();
        for (MobEffectInstance effect : player.m_21220_()) {
            clientPlayer.m_7292_(new MobEffectInstance(effect.m_19544_(), effect.m_19557_(), effect.m_19564_()));
        }
    }

    /** Stops the server as the game does at the end of a session. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stopServer();
    }

    /** The console: "/command" runs a command as the player, "tick N" advances N ticks, "respawn" respawns a dead player, end of input stops. */
    public static void main(String[] args) throws IOException {
        boolean client = List.of(args).contains("--client");
        Launcher game = start(client);
        game.tick(1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.startsWith("/")) {
                game.command(line.substring(1));
            } else if (line.startsWith("tick")) {
                String[] parts = line.split("\\s+");
                game.tick(parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
            } else if (line.equals("respawn")) {
                game.respawn();
            } else if (!line.isEmpty()) {
                System.out.println("[launcher] unknown console line: " + line);
            }
        }
        game.stop();
        System.out.println("[launcher] stopped");
    }

    private static List<ModFile> findMods() {
        Pattern section = Pattern.compile("^\\s*\\[\\[(mods|dependencies\\.([\\w]+))]]");
        Pattern modId = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
        Map<String, ModFile> mods = new LinkedHashMap<>();
        try {
            Enumeration<URL> tomls = Launcher.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
                URL root = new URL(toml.toString().substring(0, toml.toString().length() - "META-INF/mods.toml".length()));
                String current = null;
                String dependent = null;
                List<String[]> dependencies = new ArrayList<>();
                for (String line : text.split("\n")) {
                    Matcher s = section.matcher(line);
                    if (s.find()) {
                        current = s.group(1).equals("mods") ? "mods" : "dependency";
                        dependent = s.group(2);
                        continue;
                    }
                    Matcher m = modId.matcher(line);
                    if (m.find() && "mods".equals(current)) {
                        mods.put(m.group(1), new ModFile(m.group(1), new ArrayList<>(), root));
                    } else if (m.find(0) && "dependency".equals(current)) {
                        dependencies.add(new String[] {dependent, m.group(1)});
                    }
                }
                for (String[] dependency : dependencies) {
                    if (mods.containsKey(dependency[0])) {
                        mods.get(dependency[0]).after().add(dependency[1]);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the mods.toml files", e);
        }
        // Each mod after the mods it depends on.
        List<ModFile> ordered = new ArrayList<>();
        while (ordered.size() < mods.size()) {
            for (ModFile mod : mods.values()) {
                if (!ordered.contains(mod) && mod.after().stream().noneMatch(
                        id -> mods.containsKey(id) && !ordered.contains(mods.get(id)))) {
                    ordered.add(mod);
                }
            }
        }
        return ordered;
    }

    private void construct(ModFile mod, List<Scanned> classes, IEventBus modBus) {
        ModLoadingContext.get().setActiveModId(mod.id());
        for (Scanned scanned : classes) {
            if (mod.id().equals(scanned.modId)) {
                try {
                    Class.forName(scanned.name).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct mod " + mod.id(), e);
                }
                System.out.println("[launcher] constructed mod " + mod.id() + " (" + scanned.name + ")");
            }
        }
        // Forge registers the automatic subscribers of a mod right after constructing it.
        int registered = 0;
        for (Scanned scanned : classes) {
            if (!scanned.subscriber || !mod.id().equals(scanned.subscriberModId)) {
                continue;
            }
            if (!scanned.sides.isEmpty() && !scanned.sides.contains(client ? "CLIENT" : "DEDICATED_SERVER")) {
                continue;
            }
            try {
                Class<?> type = Class.forName(scanned.name);
                ("MOD".equals(scanned.bus) ? modBus : MinecraftForge.EVENT_BUS).register(type);
                registered++;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("[launcher] " + registered + " event subscribers of " + mod.id());
    }

    /** Reads the annotations of every class under a mod's class-path root, without loading the classes. */
    private static void scan(URL root, List<Scanned> out) {
        try {
            if ("jar".equals(root.getProtocol())) {
                String path = root.getPath();
                try (JarFile jar = new JarFile(new File(new URL(path.substring(0, path.indexOf("!/"))).toURI()))) {
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(in.readAllBytes(), out);
                            }
                        }
                    }
                }
            } else {
                Path dir = Paths.get(root.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        read(Files.readAllBytes(file), out);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan " + root, e);
        }
    }

    private static void read(byte[] bytes, List<Scanned> out) {
        Scanned scanned = new Scanned();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                scanned.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            scanned.modId = (String) value;
                        }
                    };
                }
                if (SUBSCRIBER.equals(descriptor)) {
                    scanned.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name)) {
                                scanned.subscriberModId = (String) value;
                            }
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            scanned.bus = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String name, String descriptor, String value) {
                                    scanned.sides.add(value);
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (scanned.modId != null || scanned.subscriber) {
            out.add(scanned);
        }
    }

    /** The "message_id" a damage type's data file names. */
    private static String damageTypeMessageId(ResourceLocation id) {
        return dataJson(id, "damage_type").get("message_id").getAsString();
    }

    /** The data file {@code data/<namespace>/<kind>/<path>.json} on the class path. */
    public static JsonObject dataJson(ResourceLocation id, String kind) {
        String path = "data/" + id.m_135827_() + "/" + kind + "/" + id.m_135815_() + ".json";
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    /** The ids of the data files {@code data/<namespace>/<kind>/<path>.json} on the class path. */
    static List<ResourceLocation> dataFiles(String kind) {
        TreeSet<String> ids = new TreeSet<>();
        try {
            Enumeration<URL> roots = Launcher.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    String path = root.getPath();
                    try (JarFile jar = new JarFile(new File(new URL(path.substring(0, path.indexOf("!/"))).toURI()))) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            if (entry.getName().startsWith("data/")) {
                                addId(ids, entry.getName().substring("data/".length()), kind);
                            }
                        }
                    }
                } else {
                    Path dir = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.forEach(f -> addId(ids, dir.relativize(f).toString().replace(File.separatorChar, '/'), kind));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list the data files", e);
        }
        List<ResourceLocation> result = new ArrayList<>();
        ids.forEach(id -> result.add(new ResourceLocation(id)));
        return result;
    }

    private static void addId(TreeSet<String> ids, String path, String kind) {
        String[] parts = path.split("/", 2);
        if (parts.length == 2 && parts[1].startsWith(kind + "/") && parts[1].endsWith(".json")) {
            ids.add(parts[0] + ":" + parts[1].substring(kind.length() + 1, parts[1].length() - ".json".length()));
        }
    }
}
