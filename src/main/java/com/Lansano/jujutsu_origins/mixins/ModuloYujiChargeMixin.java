package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulCleaveProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulDismantleProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulSeverProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloYujiDomainProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_PushProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tecnique_Start_key_PushProcedure handles the technique start key. For Modulo Yuji, his
 * custom slots fire his own techniques (or close his domain). Other characters and
 * non-custom slots go through unchanged.
 */
@Mixin(value = Tecnique_Start_key_PushProcedure.class, remap = false)
public class ModuloYujiChargeMixin {

    /**
     * Runs at TAIL and never cancels, so the base key handling has already run before any of this.
     */
    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$moduloCharge(LevelAccessor world, double x, double y, double z,
                                                    Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return; // server only
        if (!CustomCharacterUtil.isModuloYuji(entity)) return; // Modulo Yuji only
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return;

        /* custom techniques disabled by gamerule: tell the player and stop */
        if (!ConfigBridge.customTechniquesEnabled(world)) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237113_("Custom techniques are disabled (gamerule jjoCustomTechniquesEnabled)"), true);
            return;
        }

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        // Without player variables there is no slot number to act on.
        if (opt.isEmpty()) return;
        JujutsuKaisenModVariables.PlayerVariables cap = opt.get();

        double tn = cap.Technique_Number;
        /* not one of our custom slots — don't touch */
        if (!ModuloYujiSkillsUtil.isCustomSlot(tn)) return;

        // Decides the cooltime and CE branches below. The level gate checks m_7500_ on its own.
        boolean creative = SkillAnim.isCreative(entity);

        /* domain slot while it's already active on this player → close it instead of re-summoning */
        if (tn == 6.0 && ModuloYujiDomainProcedure.isActive(entity)) {
            if (entity instanceof LivingEntity liver) ModuloYujiDomainProcedure.close(liver);
            return;
        }

        /* while any of our techs (or the domain) is mid-cast another press does nothing */
        if (ModuloSoulDismantleProcedure.isActive(entity)
                || ModuloSoulCleaveProcedure.isActive(entity)
                || ModuloSoulSeverProcedure.isActive(entity)
                || (ModuloYujiDomainProcedure.isActive(entity) && !ModuloYujiDomainProcedure.isOpen(entity))) {
            // An open domain was already handled by the close branch above, so this only blocks
            // while the domain is active but not yet open.
            return;
        }

        /* gate on progression level for non-creative players */
        if (entity instanceof Player p && !p.m_7500_() && !ModuloYujiSkillsUtil.meetsLevel(le, tn)) {
            String nm = ModuloYujiSkillsUtil.nameForSlot(tn);
            p.m_5661_(Component.m_237110_("msg.jujutsu_origins.custom_locked",
                    (int) ModuloYujiSkillsUtil.requiredLevel(tn), nm != null ? nm : ""), true);
            return;
        }

        /* cooltime / burnout gate in survival */
        if (!creative && (le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get()))) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.cooltime"), true);
            return;
        }

        /* deduct CE in survival, clear cooltime in creative */
        double cost = ModuloYujiSkillsUtil.costForSlot(tn);
        if (!creative) {
            AttributeInstance ceAttr = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            // A missing CE attribute reads as 0, so any positive cost is refused. For example, 300
            // CE with a cost of 120 leaves 180.
            double ce = ceAttr != null ? ceAttr.m_22135_() : 0;
            if (ce < cost) {
                if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.ce"), true);
                return;
            }
            if (ceAttr != null) ceAttr.m_22100_(ce - cost);
        } else {
            // Creative pays no CE, and its cooltime effect is removed instead.
            le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
        }

        /* fire the technique */
        if (tn == 3.0)      ModuloSoulDismantleProcedure.start(world, entity);
        else if (tn == 4.0) ModuloSoulCleaveProcedure.start(world, entity);
        else if (tn == 5.0) ModuloSoulSeverProcedure.start(world, entity);
        else if (tn == 6.0) ModuloYujiDomainProcedure.start(world, entity);
        else return;

        /* progression advancement for this slot */
        if (entity instanceof ServerPlayer sp) ModuloYujiSkillsUtil.grantSlotAdvancement(sp, tn);

        // Sync happens only after a technique starts. Every earlier return leaves the variables
        // unsynced.
        cap.syncPlayerVariables(entity);
    }
}
