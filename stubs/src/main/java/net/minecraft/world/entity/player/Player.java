// Stand-in for Minecraft's Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    // Chat and action-bar messages sent to this player, oldest first.
    private final List<Component> messages = new ArrayList<>();

    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public float f_36080_;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        this.assignUUID(gameProfile.getId());
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = this.f_36095_;
    }

    // The plain vanilla player attributes.
    public static AttributeSupplier defaultPlayerAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22265_();
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return gameProfile == null ? super.m_7755_() : Component.m_237113_(gameProfile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    public boolean m_36341_() {
        return this.m_6144_();
    }

    // ---- messages ----

    public void m_5661_(Component message, boolean actionBar) {
        record(message, actionBar ? "action bar" : "chat");
    }

    @Override
    public void m_213846_(Component message) {
        record(message, "chat");
    }

    private void record(Component message, String where) {
        messages.add(message);
        System.out.println("[" + where + " to " + gameProfile.getName() + "] " + message.getString());
    }

    public List<Component> receivedMessages() {
        return messages;
    }

    // ---- items ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.selectedItem();
            case OFFHAND -> inventory.m_8020_(Inventory.OFFHAND);
            default -> inventory.m_8020_(Inventory.ARMOR_START + armorIndex(slot));
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.selected, stack);
            case OFFHAND -> inventory.m_6836_(Inventory.OFFHAND, stack);
            default -> inventory.m_6836_(Inventory.ARMOR_START + armorIndex(slot), stack);
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 0;
            case LEGS -> 1;
            case CHEST -> 2;
            default -> 3;
        };
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    // Throws the stack in front of the player (or drops it at its feet).
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_() || this.m_9236_() == null || this.m_9236_().f_46443_) return null;
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3, this.m_20189_(), stack);
        Vec3 look = this.m_20154_();
        item.m_20256_(new Vec3(look.f_82479_ * 0.3, look.f_82480_ * 0.3 + 0.1, look.f_82481_ * 0.3));
        this.m_9236_().m_7967_(item);
        return item;
    }

    public void m_6915_() {
        this.f_36096_ = this.f_36095_;
    }

    // ---- experience ----

    // giveExperiencePoints: the points fill the progress bar, and each full bar is a level at that level's cost.
    public void m_6756_(int points) {
        float xp = Math.max(0, this.f_36080_ * xpNeeded() + points);
        while (xp >= xpNeeded()) {
            xp -= xpNeeded();
            this.f_36078_++;
        }
        this.f_36080_ = xp / xpNeeded();
    }

    private int xpNeeded() {
        int l = this.f_36078_;
        return l >= 30 ? 9 * l - 158 : l >= 15 ? 5 * l - 38 : 2 * l + 7;
    }

    // ---- life ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_7500_() && !source.ignoresInvulnerability()) return false;
        return super.m_6469_(source, amount);
    }

    // A dead player stays in its level until it respawns.
    @Override
    protected void m_6153_() {
        this.f_20919_++;
    }

    // A spectator flies through blocks.
    @Override
    public void m_8119_() {
        this.f_19794_ = this.m_5833_();
        super.m_8119_();
        cooldowns.tickCooldowns();
    }

    @Override
    protected double gravity() {
        return this.m_5833_() ? 0 : super.gravity();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128350_("XpP", f_36080_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.f_36080_ = tag.m_128457_("XpP");
    }
}
