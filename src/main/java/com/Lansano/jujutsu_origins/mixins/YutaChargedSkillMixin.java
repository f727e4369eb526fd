/*
 * Runs at the start of both attack procedures' execute, on the server only, and does not cancel
 * them. It checks a chain of gates in order: the held sword, character 4, level 70 or more, the
 * persistent charge_strike flag, and a technique charge of at least 100. When all pass and the
 * skill is idle, it starts Yuta's skill through YutaSkillLogic and grants the yuta_katana_slash
 * advancement. The running state lives in the entity's persistent data under yuta_charged_skill,
 * which the living-entity tick mixin reads to advance the skill each tick. A further charged
 * attack while the skill runs can only end it, never restart it.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.YutaSkillLogic;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.NormalattackactiveProcedure;
import net.mcreator.jujutsukaisen.procedures.ThirdattackactivationProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin on the main attack handlers that starts Yuta's charged sword skill.
 */
@Mixin(value = {
NormalattackactiveProcedure.class, ThirdattackactivationProcedure.class}, 
remap = false)
public class YutaChargedSkillMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onChargedUniversalAttack(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // The world check returns on the client, so skill state and advancements change only
        // server-side.
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof Player player)) return;

        if (!(entity instanceof LivingEntity living)) return;
        
        // 1. Weapon Check
        ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(living.m_21205_().m_41720_());
        if (itemKey == null) return;
        String itemName = itemKey.toString();

        // Only these two exact registry ids pass, and the id comes from the main-hand item.
        if (!itemName.equals("jujutsu_kaisen:okkotsusword") && !itemName.equals("jujutsu_kaisen:blacksword")) return;

        // 2. Character Check
        AttributeInstance charA = living.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        // This is exact equality, so a drifted value such as 3.999 does not count as character 4.
        if (charA == null || charA.m_22135_() != 4.0) return;

        // 3. Level Check
        JujutsuKaisenModVariables.PlayerVariables vars = player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .orElse(new JujutsuKaisenModVariables.PlayerVariables());
        // If the capability is absent, a fresh PlayerVariables is used instead of null, so the
        // level read cannot throw.
        if (vars.Player_Level < 70) return;

        // 4. State Checks
        boolean charged = entity.getPersistentData().m_128471_("charge_strike");
        AttributeInstance chargeA = living.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
        // Both conditions are required: a charge of 99.5 returns even when charge_strike is set.
        if (!charged || chargeA == null || chargeA.m_22135_() < 100.0) return;

        // 5. Execution
        if (entity.getPersistentData().m_128459_("yuta_charged_skill") == 1.0) {
            // Already running; end it once its counter passes 38
            if (entity.getPersistentData().m_128459_("yuta_charged_cnt1") > 38.0) {
                // The skill ends only once the counter passes 38; at exactly 38 this call just
                // returns.
                YutaSkillLogic.endSkill(entity);
            }
            // Returning here keeps an attack during a running skill from calling startSkill again.
            return;
        }

        YutaSkillLogic.startSkill(world, entity);

        if (entity instanceof ServerPlayer serverPlayer) {
    
    // The advancement is looked up by id and can be null, for example when no such advancement is
    // loaded.
    Advancement advancement = serverPlayer.f_8924_.m_129889_()
        .m_136041_(new ResourceLocation("jujutsu_origins", "yuta_katana_slash"));

    if (advancement != null) {
        AdvancementProgress progress = serverPlayer.m_8960_().m_135996_(advancement);

        // Awarding every remaining criterion completes the advancement; an already completed one
        // is skipped.
        if (!progress.m_8193_()) { // Only grant if NOT already completed
            for (String criterion : progress.m_8219_()) {
                serverPlayer.m_8960_().m_135988_(advancement, criterion);
            }
        }
    }
}
    }
}
