package com.Lansano.jujutsu_origins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_PushProcedure;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_ReleaseProcedure;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.registries.RegistryObject;

/** The game every test runs in: started once per JVM through the real start, as the integrated client. */
final class TestGame {

    private TestGame() {
    }

    static Launcher game() {
        return Launcher.start(true);
    }

    static ServerPlayer player() {
        return game().player;
    }

    static JujutsuKaisenModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
    }

    /** Sets the host's character number, as the host's character book does. */
    static void character(LivingEntity entity, double number) {
        entity.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get()).m_22100_(number);
    }

    /** The plain text of the chat and action-bar messages the player has received, oldest first. */
    static List<String> messages(ServerPlayer player) {
        return player.receivedMessages().stream().map(Component::getString).toList();
    }

    /** Presses and releases a key (GLFW code) through the client's keyboard handler. */
    static void pressKey(int glfwKey) {
        game().pressKey(glfwKey);
    }

    /** Turns the client's player, as the mouse does, to look at the middle of the point or box. */
    static void lookAt(double x, double y, double z) {
        Vec3 eye = game().clientPlayer.m_146892_();
        double dx = x - eye.f_82479_, dy = y - eye.f_82480_, dz = z - eye.f_82481_;
        game().look((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    static void lookAt(Entity target) {
        AABB box = target.m_20191_();
        lookAt((box.f_82288_ + box.f_82291_) / 2, (box.f_82289_ + box.f_82292_) / 2, (box.f_82290_ + box.f_82293_) / 2);
    }

    /** Right-clicks the entity: a tick for the client to have it, the player turns to it, then the click. */
    static void rightClick(Entity target) {
        game().tick(1);
        lookAt(target);
        game().use();
    }

    /** Hits the entity with a left click, the same way. */
    static void hit(Entity target) {
        game().tick(1);
        lookAt(target);
        game().attack();
    }

    /** Left-clicks the screen inside the first widget whose text starts with the label. */
    static void clickButton(Screen screen, String label) {
        AbstractWidget w = screen.m_6702_().stream()
                .filter(c -> c instanceof AbstractWidget a && a.m_6035_().getString().startsWith(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        clickAt(w.m_252754_() + 1, w.m_252907_() + 1);
    }

    /** Moves the mouse to (x, y) and left-clicks there. */
    static void clickAt(double x, double y) {
        game().moveMouse(x, y);
        game().click(0);
    }

    /** Moves the mouse to (x, y) and renders a frame; returns the text it drew (the HUD's, then the open screen's). */
    static List<String> draw(int x, int y) {
        game().moveMouse(x, y);
        Minecraft.m_91087_().f_91063_.render(1f);
        return GuiGraphics.drawnText();
    }

    /** Whether the player has completed the advancement "namespace:path". */
    static boolean advancementDone(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    /** The entity's instance of a host attribute. */
    static AttributeInstance attribute(LivingEntity entity, RegistryObject<Attribute> attribute) {
        return entity.m_21051_(attribute.get());
    }

    /** Creates an entity of the type at (x, y, z), facing +Z, and adds it to the player's level. */
    static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.m_20615_(player().m_9236_());
        entity.m_7678_(x, y, z, 0f, 0f);
        player().m_9236_().m_7967_(entity);
        return entity;
    }

    /** Awards every criterion of the advancements "namespace:path", as the advancement command does. */
    static void grantAdvancements(ServerPlayer player, String... ids) {
        for (String id : ids) {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
            adv.getCriteria().forEach(c -> player.m_8960_().m_135988_(adv, c));
        }
    }

    /** The text of the last message the player received, or "" when none. */
    static String lastMessage(ServerPlayer player) {
        List<String> all = messages(player);
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    static double cursedEnergy(LivingEntity entity) {
        return entity.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22135_();
    }

    static void cursedEnergy(LivingEntity entity, double value) {
        entity.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22100_(value);
    }

    /** Presses the host's technique start key, as the host's key message does on the server. */
    static void pushTechniqueKey(ServerPlayer player) {
        Tecnique_Start_key_PushProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    static void releaseTechniqueKey(ServerPlayer player) {
        Tecnique_Start_key_ReleaseProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    /** A still target (an armor stand) placed dx, dz blocks from the player; discarded by {@link Saved#restore}. */
    static ArmorStand target(double dx, double dz) {
        ServerPlayer player = player();
        ArmorStand stand = EntityType.f_20529_.m_20615_(player.m_9236_());
        stand.m_6034_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz);
        player.m_9236_().m_7967_(stand);
        return stand;
    }

    /** The player as a test found it (persistent data, host variables, attributes, place, level entities). */
    static final class Saved {
        private final ServerPlayer player = player();
        private final CompoundTag data = player.getPersistentData().m_6426_();
        private final Tag vars = vars(player).writeNBT();
        private final Map<Attribute, Double> bases = new HashMap<>();
        private final Vec3 pos = player.m_20182_();
        private final float health = player.m_21223_();
        private final List<Entity> entities = new ArrayList<>(player.m_9236_().entityList());
        private final List<ItemStack> items = new ArrayList<>();

        private Saved() {
            player.m_21204_().all().forEach(a -> bases.put(a.attribute(), a.m_22115_()));
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) items.add(player.m_150109_().m_8020_(i).m_41777_());
        }

        /** Puts it back on the player (a new one when it respawned), discards the entities that came since and takes back the given advancements. */
        void restore(String... advancements) {
            ServerPlayer player = player();
            CompoundTag now = player.getPersistentData();
            List.copyOf(now.keys()).forEach(now::m_128473_);
            data.keys().forEach(k -> now.m_128365_(k, data.m_128423_(k).m_6426_()));
            vars(player).readNBT(vars);
            for (AttributeInstance a : player.m_21204_().all()) {
                a.m_22100_(bases.getOrDefault(a.attribute(), a.m_22115_()));
            }
            for (int i = 0; i < items.size(); i++) player.m_150109_().m_6836_(i, items.get(i));
            player.m_21219_();
            player.m_21153_(health);
            player.markShiftKeyDown(false);
            player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            player.m_20256_(Vec3.f_82478_);
            player.m_146922_(0f);
            player.m_146926_(0f);
            for (Entity e : List.copyOf(player.m_9236_().entityList())) {
                if (!entities.contains(e) && e != player) e.m_146870_();
            }
            for (String id : advancements) {
                Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
                if (adv == null) continue;
                AdvancementProgress progress = player.m_8960_().m_135996_(adv);
                for (String criterion : progress.m_8220_()) player.m_8960_().m_135998_(adv, criterion);
            }
            vars(player).syncPlayerVariables(player);
        }
    }

    static Saved save() {
        return new Saved();
    }

    /** Every entity now in the server's levels. */
    static Set<Entity> entities() {
        Set<Entity> all = new HashSet<>();
        for (ServerLevel level : game().server.m_129785_()) {
            all.addAll(level.entityList());
        }
        return all;
    }

    /** Discards the entities that joined the server's levels since the given snapshot. */
    static void discardNew(Set<Entity> before) {
        entities().stream().filter(e -> !before.contains(e)).forEach(Entity::m_146870_);
    }

    /** Whether the player has the advancement with this id ("ns:path"); false when no data file defines it. */
    static boolean hasAdvancement(ServerPlayer player, String id) {
        Advancement adv = game().server.m_129889_().m_136041_(new ResourceLocation(id));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    /** Takes the advancement back from the player. */
    static void revokeAdvancement(ServerPlayer player, String id) {
        Advancement adv = game().server.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv != null) adv.getCriteria().forEach(c -> player.m_8960_().m_135998_(adv, c));
    }

}
