/*
 * Applies the death paintings poison effect to victims hurt by a player through a damage type
 * whose path is cursedblood or cursed_blood. Strength and duration scale with the attacker's eaten
 * count from CursedWombUtil.getEaten. A victim whose CURSEDWOMBDEATHPAINTINGS attribute reads
 * above zero is exempt.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CursedWombPoisonHandler {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7639_() instanceof Player attacker)) return;

        DamageSource src = event.getSource();
        if (src == null) return;

        try {
            Level level = event.getEntity().m_9236_();
            Registry<DamageType> reg = level.m_9598_().m_175515_(Registries.f_268580_);
            // Resolves the source's damage type to its registry key. Only the path is compared, so
            // either spelling matches under any namespace.
            Optional<ResourceKey<DamageType>> type = reg.m_7854_(src.m_269415_());
            boolean cursedBlood = false;
            if (type.isPresent()) {
                ResourceLocation id = type.get().m_135782_();
                String path = id.m_135815_();
                if ("cursedblood".equals(path) || "cursed_blood".equals(path)) cursedBlood = true;
            }
            if (!cursedBlood) return;
        } catch (Exception ignored) {
            return;
        }

        int stacks = CursedWombUtil.getEaten(attacker);
        if (stacks <= 0) return;

        LivingEntity victim = event.getEntity();
        AttributeInstance victimPainting = victim.m_21051_(JujutsuKaisenModAttributes.CURSEDWOMBDEATHPAINTINGS.get());
        // Exempts a victim only when the attribute instance exists and m_22135_ on it exceeds 0; a
        // missing instance does not exempt.
        if (victimPainting != null && victimPainting.m_22135_() > 0.0D) return;

        // Duration is in ticks and the amplifier caps at 2: 1 stack gives 110 ticks at amplifier
        // 0, 3 stacks give 170 at 1, 5 stacks give 230 at 2, and 9 stacks give 350, still at 2.
        int duration = 80 + 30 * stacks;
        int amp = Math.min((stacks - 1) / 2, 2);

        // The constructor flags make the effect not ambient and keep its particles visible.
        victim.m_7292_(new MobEffectInstance(
                JujutsuKaisenModMobEffects.DEATH_PAINTINGS_POISON.get(),
                duration,
                amp,
                false,
                true
        ));
    }
}
