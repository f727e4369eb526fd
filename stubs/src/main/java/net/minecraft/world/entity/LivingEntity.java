// Stand-in for Minecraft's LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    // What each slot held at the last tick, whose item attribute modifiers are applied.
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private int swingTime;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public int f_20919_;
    public float f_20921_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.supplierFor(type, this));
        this.health = this.m_21233_();
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0f, Math.min(health, this.m_21233_()));
    }

    public float m_21233_() {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        // No Forge LivingHealEvent is posted before healing, unlike the game.
        if (this.m_21223_() > 0) this.m_21153_(this.m_21223_() + amount);
    }

    public boolean m_21224_() {
        return this.m_21223_() <= 0;
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.m_21223_() > 0;
    }

    // ---- attributes ----

    public AttributeMap m_21204_() {
        return attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.instance(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.instance(attribute);
        return instance == null ? 0 : instance.m_22135_();
    }

    public int m_21230_() {
        return (int) Math.floor(this.m_21133_(Attributes.f_22284_));
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.7)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0);
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance instance) {
        // No Forge MobEffectEvent.Added is posted, unlike the game.
        if (!this.m_7301_(instance)) return false;
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
            return true;
        }
        if (old.update(instance)) {
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    public boolean m_7301_(MobEffectInstance instance) {
        // Every effect applies here; the game refuses regeneration and poison for undead mobs and
        // asks Forge's MobEffectEvent.Applicable.
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.m_6386_(this, attributes, removed.m_19564_());
        return true;
    }

    public boolean m_21219_() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) this.m_21195_(effect);
        return true;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    // Counts each effect down once and calls its effect tick when the effect asks for it.
    private void tickEffects() {
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance == null) continue;
            if (!instance.tick(this)) {
                if (activeEffects.get(effect) == instance) this.m_21195_(effect);
            }
        }
    }

    // ---- hands and armour ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) armor.add(this.m_6844_(slot));
        }
        return armor;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return this.m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return this.m_6844_(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    public void m_21166_(EquipmentSlot slot) {
    }

    public void m_21190_(InteractionHand hand) {
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        this.swingTime = 6;
    }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = this.m_21120_(hand);
        if (stack.m_41619_() || this.m_6117_()) return;
        this.useItem = stack;
        this.useHand = hand;
        // No Forge use-start event adjusts the duration here, as it does in the game.
        this.useItemRemaining = stack.m_41779_();
    }

    // What the game does when the player lets go of the use key: the item is told how many use ticks were left.
    public void releaseUsingItem() {
        ItemStack used = this.useItem;
        int remaining = this.useItemRemaining;
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
        if (!used.m_41619_() && this.m_9236_() != null) used.m_41720_().m_5551_(used, this.m_9236_(), this, remaining);
    }

    public boolean m_6117_() {
        return !useItem.m_41619_() && useItemRemaining > 0;
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public int m_21212_() {
        return useItemRemaining;
    }

    public float m_20998_(float partialTick) {
        return 0f;
    }

    // ---- rotation ----

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    // ---- combat ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_20147_() && !source.ignoresInvulnerability()) return false;
        if (this.m_9236_() != null && this.m_9236_().f_46443_) return false;
        if (this.m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        float dealt = amount;
        if (this.f_19802_ > 10 && !source.ignoresInvulnerability()) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
            this.lastHurt = amount;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
        }
        // No knockback toward the attacker, shield blocking or hurt sound happens here, where the
        // game's hurt does all three.
        this.actuallyHurt(source, dealt);
        this.f_19864_ = true;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            this.lastHurtByMob = attacker;
            this.lastHurtByMobTimestamp = this.f_19797_;
        }
        if (this.m_21224_()) this.m_6667_(source);
        return true;
    }

    // Armour and effects do not reduce damage here; the Forge hurt and damage events can change it.
    private void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount <= 0) return;
        this.m_21153_(this.m_21223_() - amount);
    }

    public void m_6667_(DamageSource source) {
        if (this.m_213877_() || this.dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        this.dead = true;
        if (this.m_9236_() != null && !this.m_9236_().f_46443_) this.dropDeathLoot(source);
    }

    // No loot tables here, so a death drops nothing of its own; Forge's LivingDropsEvent may add drops,
    // which then join the level.
    private void dropDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        // Looting is passed as 0, where the game reads it from the attacker.
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, 0, this.lastHurtByMob instanceof Player);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        for (ItemEntity drop : drops) this.m_9236_().m_7967_(drop);
    }

    @Override
    public void m_6074_() {
        this.m_6469_(this.m_269291_().kill(), Float.MAX_VALUE);
    }

    public boolean m_7327_(Entity target) {
        return false;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    // The tick count when the last attacker hit; HurtByTargetGoal reads it.
    public int lastHurtByMobTime() {
        return lastHurtByMobTimestamp;
    }

    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - this.m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        this.f_19812_ = true;
        Vec3 motion = this.m_20184_();
        double len = Math.sqrt(x * x + z * z);
        // A zero direction returns with the motion untouched, where the game still halves it;
        // Forge's knockback event is not posted either.
        if (len < 1.0E-7) return;
        Vec3 push = new Vec3(x / len * strength, 0, z / len * strength);
        this.m_20334_(motion.f_82479_ / 2.0 - push.f_82479_,
                this.m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    public boolean m_142582_(Entity other) {
        // Distance only: blocks in between do not hide the other entity, unlike the game's
        // line-of-sight ray.
        return other.m_9236_() == this.m_9236_() && this.m_20280_(other) < 128.0 * 128.0;
    }

    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    public boolean m_20984_(double x, double y, double z, boolean particles) {
        // Always succeeds at the exact point, where the game looks for ground below and fails if
        // the spot is blocked.
        this.m_6021_(x, y, z);
        return true;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        this.aiStep();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.swingTime > 0) {
            this.swingTime--;
            // This falls from 5/6 to 0 over the swing, where the game's swing progress rises from
            // 0.
            this.f_20921_ = this.swingTime / 6f;
        } else {
            this.f_20921_ = 0f;
        }
        this.updateUsingItem();
        this.updateEquipmentModifiers();
    }

    // One tick of using the item: when the use time runs out, the use completes.
    public void updateUsingItem() {
        if (this.useItemRemaining > 0 && --this.useItemRemaining == 0) this.completeUsingItem();
    }

    // jumpFromGround: up by the game's jump power (0.42, and 0.1 more for each Jump Boost level), then Forge's
    // LivingJumpEvent.
    public void m_6135_() {
        MobEffectInstance boost = this.m_21124_(MobEffects.f_19603_);
        double power = 0.42 + (boost == null ? 0 : 0.1 * (boost.m_19564_() + 1));
        // There is no forward boost when sprinting and no impulse flag, unlike the game's jump.
        this.m_20334_(this.m_20184_().f_82479_, power, this.m_20184_().f_82481_);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    // The use time ran out: the item finishes its use (eating) and what it gives back goes into the hand.
    private void completeUsingItem() {
        ItemStack used = this.useItem;
        this.useItem = ItemStack.f_41583_;
        if (used.m_41619_() || this.m_9236_() == null) return;
        ItemStack result = used.m_41720_().m_5922_(used, this.m_9236_(), this);
        if (result != used) this.m_21008_(useHand, result);
    }

    // A slot whose stack changed takes off the old item's attribute modifiers and puts on the new one's.
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = this.m_6844_(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            // Stacks are compared by reference and no Forge LivingEquipmentChangeEvent is posted;
            // the game compares contents and posts the event.
            if (now == before) continue;
            if (!before.m_41619_()) {
                before.m_41720_().getAttributeModifiers(slot, before).forEach((attribute, modifier) -> {
                    AttributeInstance instance = this.m_21051_(attribute);
                    if (instance != null) instance.m_22120_(modifier.id());
                });
            }
            if (!now.m_41619_()) {
                now.m_41720_().getAttributeModifiers(slot, now).forEach((attribute, modifier) -> {
                    AttributeInstance instance = this.m_21051_(attribute);
                    if (instance != null) {
                        instance.m_22120_(modifier.id());
                        instance.m_22125_(modifier);
                    }
                });
            }
            lastEquipment.put(slot, now);
        }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (this.f_19802_ > 0) this.f_19802_--;
        if (this.m_6084_() || this.m_21224_()) this.tickEffects();
        if (this.m_21224_()) this.m_6153_();
    }

    // Gravity pulls the motion down, the entity moves by it, then drag slows it: 0.98 up and down, and sideways
    // 0.91 in the air or 0.546 on the ground.
    protected void aiStep() {
        if (this.m_9236_() != null && !this.m_9236_().f_46443_ && this.m_6084_()) this.serverAiStep();
        this.m_6138_();
        // Gravity is taken before the move, where the game moves first. From rest, the first tick
        // moves the entity down 0.08 here but not at all in the game.
        this.m_20256_(this.m_20184_().m_82520_(0, -this.gravity(), 0));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        Vec3 motion = this.m_20184_();
        double drag = this.m_20096_() ? 0.546 : 0.91;
        this.m_20334_(motion.f_82479_ * drag, motion.f_82480_ * 0.98, motion.f_82481_ * drag);
    }

    // The fall speed gained each tick: none with no gravity.
    protected double gravity() {
        // Slow Falling is not applied, unlike the game, which lowers gravity to 0.01 while
        // falling.
        return this.m_20068_() ? 0 : 0.08;
    }

    protected void serverAiStep() {
    }

    // Touching entities are not looked up here, so nothing is pushed.
    protected void m_6138_() {
    }

    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_213877_() && this.m_9236_() != null && !this.m_9236_().f_46443_) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // ---- overridable hooks the code overrides ----

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only health is saved; the game also writes effects, attributes and hurt and death
        // timers.
        tag.m_128350_("Health", this.m_21223_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) this.m_21153_(tag.m_128457_("Health"));
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return this.m_6084_() && !this.m_5833_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return super.m_5654_();
    }
}
