// Stand-in for Minecraft's Mob: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Keeps a mob's AI parts, target and flags in plain fields and ticks them in a fixed order on each
 * server AI step.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected int f_21364_;
    private final LookControl lookControl;
    private final Sensing sensing;
    private final PathNavigation navigation;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean noAi;
    private boolean aggressive;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.sensing = new Sensing(this);
        this.navigation = this.m_6037_(level);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() {
    }

    protected PathNavigation m_6037_(Level level) {
        return new PathNavigation(this, level) {
        };
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public MoveControl m_21566_() {
        return f_21342_;
    }

    public Sensing m_21574_() {
        return sensing;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    // isNoAi
    public boolean m_21525_() {
        return noAi;
    }

    public boolean m_5912_() {
        return aggressive;
    }

    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public static EquipmentSlot m_147233_(ItemStack stack) {
        // Only armor gets its own slot here, whereas Minecraft sends a shield to the off hand.
        if (stack.m_41720_() instanceof ArmorItem armor) return armor.equipmentSlot();
        return EquipmentSlot.MAINHAND;
    }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData groupData, CompoundTag tag) {
        // Returned unchanged, unlike Minecraft's finalizeSpawn, which also adds a random
        // follow-range bonus.
        return groupData;
    }

    // interact: a mob's own interaction is its mobInteract
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return this.m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // Turns the body and head toward the entity at once.
    public void m_21391_(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        // Both turn limits are ignored here, while Minecraft's lookAt turns each rotation by at
        // most those amounts per call.
        double dx = entity.m_20185_() - this.m_20185_();
        double dz = entity.m_20189_() - this.m_20189_();
        double dy = entity.m_20188_() - this.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        this.m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        this.m_5616_(this.m_146908_());
    }

    // Attacks with the attack-damage attribute as a mob attack.
    @Override
    public boolean m_7327_(Entity target) {
        // Only the attack-damage attribute counts here; Minecraft's doHurtTarget also adds
        // enchantment damage and knockback.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt) this.m_21011_(InteractionHand.MAIN_HAND, false);
        return hurt;
    }

    @Override
    protected void serverAiStep() {
        if (noAi) return;
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        f_21342_.tick();
        lookControl.tick();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.noAi = tag.m_128471_("NoAI");
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
