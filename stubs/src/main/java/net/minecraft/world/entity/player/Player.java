// Stand-in for Minecraft's Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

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
        // Messages are kept in the list and printed to standard output; in Minecraft the base
        // Player ignores them, and only the server player sends them on to the client.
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
        // The traceItem flag is ignored here, and the item gets no pickup delay and no random
        // spread; Minecraft's drop records the thrower when the flag is set, gives a 40-tick
        // pickup delay and scatters the motion.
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

    // ---- actions (each runs on the client's player, then on the server's as the game's packet reaches it) ----

    // useItem: Forge's RightClickItem, then the held item's use (none while it cools down); the hand takes what the
    // use gives back
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = this.m_21120_(hand);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this, hand))) return InteractionResult.PASS;
        if (this.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(this.m_9236_(), this, hand);
        if (result.m_19095_() != stack) this.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    // useItemOn: Forge's RightClickBlock, then the block's use (skipped when sneaking with an item in hand), else the
    // held item's useOn
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, hit))) return InteractionResult.PASS;
        ItemStack stack = this.m_21120_(hand);
        if (!(this.m_36341_() && (!this.m_21205_().m_41619_() || !this.m_21206_().m_41619_()))) {
            BlockState state = this.m_9236_().m_8055_(hit.m_82425_());
            InteractionResult used = state.m_60734_().m_6227_(state, this.m_9236_(), hit.m_82425_(), this, hand, hit);
            if (used.consumesAction()) return used;
        }
        if (stack.m_41619_() || this.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
    }

    // interactAt: Forge's EntityInteractSpecific (its cancellation result when cancelled), then the entity's interactAt
    // at the clicked point
    public InteractionResult interactAt(Entity target, Vec3 at, InteractionHand hand) {
        PlayerInteractEvent event = new PlayerInteractEvent.EntityInteractSpecific(this, hand, target, at);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.m_7111_(this, at, hand);
    }

    // interactOn: Forge's EntityInteract (its cancellation result when cancelled), then the entity's own interaction
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        PlayerInteractEvent event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.m_6096_(this, hand);
    }

    // attack: hurts the target with the player-attack damage source, by the attack-damage attribute
    public void m_5706_(Entity target) {
        // Only raw damage is dealt; unlike Minecraft's attack, there is no attack-strength
        // cooldown, critical hit, knockback, sweep or enchantment bonus.
        if (target.m_6097_()) target.m_6469_(this.m_269291_().playerAttack(this), (float) this.m_21133_(Attributes.f_22281_));
    }

    // ---- experience ----

    // giveExperiencePoints: the points fill the progress bar, and each full bar is a level at that level's cost.
    public void m_6756_(int points) {
        // A total below an empty bar stops at zero, so negative points never lower the level,
        // unlike Minecraft, which takes levels away; no score or total experience is kept.
        // Example: at level 0 a level costs 7, so 10 points give level 1 with 3 of its 9 points,
        // progress 3/9.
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
        // Only the two experience values are saved; Minecraft also writes the inventory, selected
        // slot, abilities, score and total experience.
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
