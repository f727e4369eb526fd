package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.mcreator.jujutsukaisen.entity.BlueentityEntity;
import net.mcreator.jujutsukaisen.entity.GojoSatoru2Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.procedures.Gojo_Satoru_tick_2Procedure;
import net.mcreator.jujutsukaisen.procedures.PlayanimationProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * GOJO SATORU NPC — Reversal Red + Blue v2 automatiques à ≤ 30% HP.
 *
 * Cet Mixin injecte en HEAD de Gojo_Satoru_tick_2Procedure.execute() :
 *   1) Vérifie si l'entité est un Gojo_Satoru_2 (GojoSatoru2Entity) et est en vie
 *   2) Vérifie cooldown anti-spam (1200 ticks = 60 secondes entre déclenchements)
 *   3) Vérifie si HP ≤ 30%
 *   4) Si tous les critères sont remplis :
 *      a) Met à jour le cooldown
 *      b) Joue l'animation reversal_red_1
 *      c) Spawn l'orbe bleue (avec le flag merge_candidate)
 *      d) Spawn l'orbe rouge
 *
 * Le Blue est spawné avec les tags UUID + merge_candidate + bluev2_phase0.
 */
@Mixin(value = Gojo_Satoru_tick_2Procedure.class, remap = false)
public class GojoNPCNukeMixin {

    /** 30% HP seuil */
    private static final double HP_THRESHOLD = 0.30;
    /** Cooldown en ticks (60 secondes — 1200 ticks) */
    private static final long COOLDOWN_TICKS = 1200L;

    /**
     * Not cancellable, so the original tick always runs after this.
     */
    @Inject(method = "execute",
            at = @At("HEAD"), remap = false)
    private static void jujutsuOrigins$gojoNPCNuke(
            LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {

        // 1) Vérifier que c'est le NPC Gojo_Satoru_2
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof GojoSatoru2Entity gojo)) return;
        if (!(entity instanceof LivingEntity le && le.m_6084_())) return;

        // 2) Cooldown anti-spam — stocké dans le persistent data de l'entité
        if (!(world instanceof ServerLevel sl)) return;

        final String cooldownKey = "gojo_npc_nuke_last";
        long currentTick = sl.m_46467_();
        // Example: a trigger stored at tick 5000 blocks new triggers until tick 6200.
        long lastTrigger = le.getPersistentData().m_128454_(cooldownKey);
        if (currentTick - lastTrigger < COOLDOWN_TICKS) return;

        // 3) Vérifier HP ≤ 30%
        double maxHp = le.m_21233_();
        double currentHp = le.m_21223_();
        // Guards the division below.
        if (maxHp <= 0) return;
        // Exactly 30% still triggers. Example: max 200 triggers at 60 HP but not at 61.
        if (currentHp / maxHp > HP_THRESHOLD) return;

        // 4) Trigger — set cooldown IMMÉDIATEMENT pour éviter double-trigger
        le.getPersistentData().m_128356_(cooldownKey, currentTick);

        // 5) Jouer l'animation reversal_red_1
        PlayanimationProcedure.execute(gojo, "reversal_red_1");

        // 6) Direction regard de Gojo (ou axe Z par défaut)
        Vec3 look = gojo.m_20154_().m_82541_();
        // Falls back to +Z when m_82556_ is below 0.001. That fallback is also what gets stored in
        // the bluev2_dir tags.
        if (look.m_82556_() < 1.0e-3) look = new Vec3(0, 0, 1);

        // 7) Spawn Blue Orb avec flag merge_candidate
        double bx = gojo.m_20185_() + look.f_82479_ * 1.0;
        // Unlike the player cast, the height ignores look y, and the orb sits a full block ahead
        // horizontally.
        double by = gojo.m_20186_() + gojo.m_20192_() * 0.7;
        double bz = gojo.m_20189_() + look.f_82481_ * 1.0;

        Entity blueOrb = JujutsuKaisenModEntities.BLUEENTITY.get().m_262451_(
                sl, null, null, BlockPos.m_274561_(bx, by, bz), MobSpawnType.MOB_SUMMONED, false, false);
        if (blueOrb != null) {
            CompoundTag nbt = blueOrb.getPersistentData();
            nbt.m_128359_("UUID", gojo.m_20149_());
            nbt.m_128379_("merge_candidate", true);
            nbt.m_128379_("bluev2_phase0", true);     // tag v2
            nbt.m_128405_("bluev2_tick", 0);
            nbt.m_128347_("bluev2_dir_x", look.f_82479_);
            nbt.m_128347_("bluev2_dir_y", look.f_82480_);
            nbt.m_128347_("bluev2_dir_z", look.f_82481_);
            if (blueOrb instanceof BlueentityEntity blue) {
                blue.m_20088_().m_135381_(BlueentityEntity.DATA_raddius, 2);
            }
            sl.m_7967_(blueOrb);
        }

        // 8) Spawn Red Orb
        Entity redOrb = ModEntities.RED_ORB.get().m_262451_(
                sl, null, null, BlockPos.m_274561_(gojo.m_20185_(), gojo.m_20186_() + 1.0, gojo.m_20189_()),
                MobSpawnType.MOB_SUMMONED, false, false);
        if (redOrb != null) {
            // The owner key here is caster_uuid, not UUID as on the blue orb.
            redOrb.getPersistentData().m_128359_("caster_uuid", gojo.m_20149_());
            redOrb.m_146922_(gojo.m_146908_());
            redOrb.m_146926_(gojo.m_146909_());
            sl.m_7967_(redOrb);
        }
    }
}
