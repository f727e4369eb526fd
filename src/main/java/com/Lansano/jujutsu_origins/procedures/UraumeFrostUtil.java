package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.FrostOverlayEntity;
import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Helpers de Uraume: acumular el meter de escarcha en la víctima, congelarla al
 * alcanzar el umbral, decaimiento del marcador, sonidos, partículas y conversión
 * de bloques del impacto.
 *
 * Todas las emisiones toleran fallos (null-safe, Exception→skip).
 */
public final class UraumeFrostUtil {

    public static final String TAG_FROST = "uraume_frost";
    public static final String TAG_OVERLAY = "uraume_overlay"; // UUID del FrostOverlayEntity asociado

    /** Umbral del meter a partir del cual la víctima se congela. */
    public static final double FROST_STUN_AT = 25.0;

    /** Valor (negativo) en el que queda el meter tras congelarse, para que no se
     *  re-congele de inmediato. */
    public static final double FROST_IMMUNITY = -20.0;

    /** A partir de este valor se crea el overlay de hielo. */
    public static final double FROST_SHELL_AT = 12.0;

    /**
     * No instances are made; every member is static.
     */
    private UraumeFrostUtil() {}

    /** Daño de hielo: curseddamage_1 de jjs → vanilla freeze → ataque de mob → genérico. */
    public static DamageSource frostDamage(ServerLevel sl, Entity attacker) {
        // 1) curseddamage_1 (daño de hechizos de jjs).
        try {
            // Each lookup is tried separately. A missing key or an exception falls through to the
            // next source, so a DamageSource is always returned.
            Holder.Reference<DamageType> holder = sl.m_9598_()
                    .m_6632_(Registries.f_268580_)
                    .flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
                            new ResourceLocation("jujutsu_kaisen", "curseddamage_1"))))
                    .orElse(null);
            if (holder != null) return new DamageSource(holder, attacker);
        } catch (Exception ignored) {}
        // 2) freeze vanilla.
        try {
            Holder.Reference<DamageType> holder = sl.m_9598_()
                    .m_6632_(Registries.f_268580_)
                    .flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
                            new ResourceLocation("minecraft", "freeze"))))
                    .orElse(null);
            if (holder != null) return new DamageSource(holder, attacker);
        } catch (Exception ignored) {}
        try {
            // A non-living or null attacker skips this step and gets the generic source.
            if (attacker instanceof LivingEntity le) return sl.m_269111_().m_269333_(le);
        } catch (Exception ignored) {}
        return sl.m_269111_().m_269425_();
    }

    /**
     * Capa de hielo con varios sonidos superpuestos.
     * {@code intensity} escala el volumen (acotada a 0.4–1.6).
     */
    public static void playFrostLayer(ServerLevel sl, double x, double y, double z, float intensity) {
        // Example: an intensity of 2.0 clamps to 1.6, giving the first sound a volume of 1.76. An
        // intensity of 0 clamps to 0.4.
        float v = Math.max(0.4F, Math.min(1.6F, intensity));
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_144200_, SoundSource.PLAYERS, 1.10F * v, 0.90F); } catch (Exception ignored) {}
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_12474_, SoundSource.PLAYERS, 0.90F * v, 1.30F); } catch (Exception ignored) {}
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.35F * v, 1.80F); } catch (Exception ignored) {}
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_144245_, SoundSource.PLAYERS, 0.80F * v, 1.20F); } catch (Exception ignored) {}
        try { // disparo del wither, agudo y bajo de volumen
            // A ResourceLocation with no namespace resolves under minecraft. A null lookup result
            // skips the sound.
            SoundEvent wither = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot"));
            if (wither != null) sl.m_6263_(null, x, y, z, wither, SoundSource.PLAYERS, 0.40F * v, 1.60F);
        } catch (Exception ignored) {}
    }

    /**
     * Sonido de congelación: una capa de hielo + el sonido de la lanza de hielo de Uraume.
     */
    public static void playFreeze(ServerLevel sl, double x, double y, double z, float intensity) {
        float v = Math.max(0.4F, Math.min(1.6F, intensity));
        // The raw intensity is passed on because playFrostLayer clamps it the same way.
        playFrostLayer(sl, x, y, z, intensity); // capa de congelación
        try { // lanza de hielo de Uraume
            SoundEvent frozen = ModSounds.URAUME_ICE_SPEAR.get();
            if (frozen != null) sl.m_6263_(null, x, y, z, frozen, SoundSource.PLAYERS, 0.80F * v, 1.20F);
        } catch (Exception ignored) {}
    }

    /**
     * Sonido de ROTURA de hielo: vidrios rompiéndose + rotura de bloque.
     */
    public static void playShatter(ServerLevel sl, double x, double y, double z, float intensity) {
        float v = Math.max(0.4F, Math.min(1.6F, intensity));
        try { // vidrios rompiéndose (principal)
            SoundEvent brokenGlass = ModSounds.BROKEN_GLASS_HIGH_QUALITY.get();
            if (brokenGlass != null) sl.m_6263_(null, x, y, z, brokenGlass, SoundSource.PLAYERS, 1.20F * v, 1.00F);
        } catch (Exception ignored) {}
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.70F * v, 1.20F); } catch (Exception ignored) {}
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.70F * v, 1.40F); } catch (Exception ignored) {}
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_12474_, SoundSource.PLAYERS, 1.00F * v, 0.70F); } catch (Exception ignored) {}
        try { sl.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.45F * v, 1.40F); } catch (Exception ignored) {}
        // Sonidos de jjs buscados por id (null-safe si no están disponibles).
        try { // jujutsu_kaisen:glass_hit
            SoundEvent glassHit = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen", "glass_hit"));
            if (glassHit != null) sl.m_6263_(null, x, y, z, glassHit, SoundSource.PLAYERS, 1.20F * v, 0.90F);
        } catch (Exception ignored) {}
        try { // jujutsu_kaisen:block_break
            SoundEvent blockBreak = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen", "block_break"));
            if (blockBreak != null) sl.m_6263_(null, x, y, z, blockBreak, SoundSource.PLAYERS, 1.00F * v, 1.00F);
        } catch (Exception ignored) {}
    }

    /** Golpe de hielo: daño de escarcha, posible sonido de Black Flash y lentitud fuerte
     *  corta (30 ticks, nivel 2). {@code dmgOnFreeze} = daño del golpe. */
    public static void freezeHit(ServerLevel sl, Entity attacker, LivingEntity target, float dmgOnFreeze) {
        if (target == null || !target.m_6084_()) return;
        // Cada golpe es daño completo: reset de iframes + attack_cool para jjs.
        target.f_19802_ = 0;
        target.getPersistentData().m_128379_("attack_cool", true);
        target.getPersistentData().m_128347_("attack_cool_time", 0.0);
        target.m_6469_(UraumeFrostUtil.frostDamage(sl, attacker), dmgOnFreeze);
        // Black Flash en el golpe (probabilidad por regla de juego).
        int chance = ModGameRules.getBlackFlashChance(sl);
        // The rule value is compared against a draw bounded by 100, so it acts as a percentage.
        // Zero or below skips the draw entirely.
        if (chance > 0 && sl.m_213780_().m_188503_(100) < chance) {
            try {
                SoundEvent bf = ModSounds.BLACK_FLASH_JJS.get();
                if (bf != null) sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), bf, SoundSource.PLAYERS, 1f, 1f);
            } catch (Exception ignored) {}
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, true));
    }

    /**
     * Suma escarcha al objetivo; si se congela, aplica el golpe de hielo.
     * Usa 60 ticks de stun.
     */
    public static void frostTouch(ServerLevel sl, Entity caster, LivingEntity target, int add, float dmgOnFreeze) {
        frostTouchLong(sl, caster, target, add, dmgOnFreeze, 60);
    }

    /**
     * Como {@link #frostTouch}, pero con duración de stun configurable ({@code stunTicks}).
     */
    public static void frostTouchLong(ServerLevel sl, Entity caster, LivingEntity target, int add, float dmgOnFreeze, int stunTicks) {
        if (target == null || !target.m_6084_()) return;
        // A true result means applyFreeze has already run, so only the damage is added here. On a
        // false result the target gets the light slowness and no damage.
        if (buildFrost(sl, caster, target, add, stunTicks)) {
            // Se congeló: buildFrost→applyFreeze ya aplicó el stun, aquí solo el daño.
            freezeHit(sl, caster, target, dmgOnFreeze);
        }
    }

    /**
     * Carga frío en la víctima. Al llegar a FROST_STUN_AT la congela (applyFreeze) y
     * devuelve true.
     *  - Lentitud ligera (nivel 0, 30 ticks) mientras el meter es ≥ 0.
     *  - Overlay visual (FrostOverlayEntity) desde FROST_SHELL_AT.
     */
    public static boolean buildFrost(ServerLevel sl, Entity caster, LivingEntity target, int add, int stunTicks) {
        if (target == null || !target.m_6084_()) return false;
        double cur = target.getPersistentData().m_128459_(TAG_FROST);
        // Nothing clamps the sum. A negative add lowers the meter and is stored as is. Starting
        // from -20 with add 10 stores -10, which gives no slowness and no overlay.
        double frost = cur + add;
        // The sum is stored only when it stays below FROST_STUN_AT. Reaching it hands off to
        // applyFreeze, which overwrites the meter, so the overflow is never kept. For example, 20
        // + 6 = 26 freezes and leaves the meter at -20.
        if (frost >= FROST_STUN_AT) {
            applyFreeze(sl, target, stunTicks);
            return true;
        }
        target.getPersistentData().m_128347_(TAG_FROST, frost);
        // Lentitud mientras el frío sube (se refresca con cada golpe).
        if (frost >= 0) target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0, false, true));
        // Overlay de hielo: aparece al llegar al umbral de shell.
        if (frost >= FROST_SHELL_AT) ensureOverlay(sl, target);
        return false;
    }

    /** Aplica el congelamiento: meter a inmunidad, marca de expiración, STUN + lentitud
     *  fuerte durante {@code stunTicks}, overlay, partículas y sonido. */
    public static void applyFreeze(ServerLevel sl, LivingEntity target, int stunTicks) {
        // This writes FROST_IMMUNITY, -20. Because decayFrost recovers negatives at twice the
        // rate, an amount of 1 per call takes 10 calls to reach 0 again.
        target.getPersistentData().m_128347_(TAG_FROST, FROST_IMMUNITY);
        // The expiry is an absolute game time. At time 1000 with stunTicks 60 it stores 1060.
        long now = sl.m_6018_().m_46467_();
        target.getPersistentData().m_128356_("uraume_freeze_expiry", now + stunTicks);
        target.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.STUN.get(), stunTicks, 0, false, true));
        // Slowness level 2 for stunTicks matches the STUN length, and freezeHit then adds its own
        // 30-tick level-2 slowness.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunTicks, 2, false, true)); // lentitud fuerte mientras dura el STUN
        ensureOverlay(sl, target);
        // Impacto de congelamiento: partículas a la altura del torso.
        sl.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 24, 0.5, 0.8, 0.5, 0.08);
        sl.m_8767_(ParticleTypes.f_123754_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 12, 0.5, 0.6, 0.5, 0.1);
        sl.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        playFrostLayer(sl, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1.0f);
    }

    /** Decae el marcador hacia 0; desde negativos se recupera al doble de velocidad. */
    public static void decayFrost(LivingEntity target, double amount) {
        try {
            if (target == null || !target.m_6084_()) return;
            double frost = target.getPersistentData().m_128459_(TAG_FROST);
            // An exact 0 returns without writing. Both branches clamp at 0 so the meter never
            // crosses sign. For example, 10 with amount 3 gives 7, -20 gives -14, and -1 gives 0
            // rather than 5.
            if (frost == 0) return;
            if (frost > 0) target.getPersistentData().m_128347_(TAG_FROST, Math.max(0, frost - amount));
            else           target.getPersistentData().m_128347_(TAG_FROST, Math.min(0, frost + amount * 2));
        } catch (Exception ignored) {}
    }

    /** Crea (o reutiliza) el overlay de hielo de la víctima. */
    public static void ensureOverlay(ServerLevel sl, LivingEntity target) {
        try {
            String id = target.getPersistentData().m_128461_(TAG_OVERLAY);
            // An empty string means no overlay is recorded. A malformed UUID or a missing or
            // removed entity falls through to clearing the tag and attaching a new overlay. A live
            // overlay returns early, so each target keeps one.
            if (id != null && !id.isEmpty()) {
                try {
                    Entity existing = sl.m_8791_(UUID.fromString(id));
                    if (existing instanceof FrostOverlayEntity && !existing.m_213877_()) return;
                } catch (Exception ignored) {}
                // The stale id is cleared before attach, so a failing attach leaves no dangling
                // reference.
                target.getPersistentData().m_128359_(TAG_OVERLAY, "");
            }
            FrostOverlayEntity.attach(sl, target);
        } catch (Exception ignored) {}
    }

    /** Limpia la referencia al overlay. Solo borra el tag si coincide con
     *  {@code shellUUID}; {@code shellUUID}==null → borra sin condición. */
    public static void clearOverlayTag(LivingEntity target, String shellUUID) {
        try {
            if (target == null) return;
            String id = target.getPersistentData().m_128461_(TAG_OVERLAY);
            if (id == null || id.isEmpty()) return;
            // With a null shellUUID the tag is cleared even when it belongs to a different
            // overlay.
            if (shellUUID != null && !id.equals(shellUUID)) return; // otro overlay ya tomó el tag → no tocar
            target.getPersistentData().m_128359_(TAG_OVERLAY, "");
        } catch (Exception ignored) {}
    }

    /** Destruye bloques en una esfera bajo el impacto (hasta 2 por encima del centro).
     *  Respeta la regla de griefing, bloques protegidos y dureza ≥ 50. */
    public static int destroyCrater(ServerLevel sl, Vec3 center, double radius) {
        boolean grief;
        // If reading the rule fails, griefing is treated as allowed. If the rule is off, nothing
        // is touched and 0 is returned.
        try { grief = sl.m_46469_().m_46207_(GameRules.f_46132_); } catch (Exception e) { grief = true; }
        if (!grief) return 0;
        int destroyed = 0;
        // The sphere is centred one block below the impact, and dy stops at +2, so it reaches at
        // most one block above the impact height. Below, it goes the full radius.
        BlockPos c = BlockPos.m_274561_(center.f_82479_, center.f_82480_ - 1, center.f_82481_);
        // The radius is rounded up and floored at 1, so 0 or a negative value still clears the
        // centre and its six face neighbours (7 cells). A radius of 2.3 becomes r = 3 and a sphere
        // test of ≤ 9.
        int r = Math.max(1, (int) Math.ceil(radius));
        double r2 = (double) r * r;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= 2; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    BlockPos p = c.m_7918_(dx, dy, dz);
                    try {
                        BlockState st = sl.m_8055_(p);
                        if (st.m_60795_() || !st.m_60819_().m_76178_()) continue;
                        try { if (!st.m_60815_()) continue; } catch (Exception ignored2) { continue; }
                        if (isProtectedBlock(sl, p, st)) continue;
                        float hardness;
                        try { hardness = st.m_60800_(sl, p); } catch (Exception ignored2) { continue; }
                        // A negative hardness means unbreakable. Hardness of 50 or more is also
                        // kept. If the hardness lookup throws, the block is skipped.
                        if (hardness < 0 || hardness >= 50.0f) continue;
                        sl.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                        destroyed++;
                    } catch (Exception ignored) {}
                }
        return destroyed;
    }

    /**
     * Convierte los bloques en una esfera alrededor del impacto según su tipo.
     * Los bloques sólidos genéricos solo cambian si están expuestos al aire, no
     * protegidos y con dureza < 50.
     */
    public static int frostGround(ServerLevel sl, Vec3 center, double radius) {
        boolean grief;
        try { grief = sl.m_46469_().m_46207_(GameRules.f_46132_); } catch (Exception e) { grief = true; }
        if (!grief) return 0;
        int converted = 0;
        BlockPos c = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
        int r = Math.max(1, (int) Math.ceil(radius));
        double r2 = (double) r * r;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    BlockPos p = c.m_7918_(dx, dy, dz);
                    try {
                        BlockState st = sl.m_8055_(p);
                        // Icy blocks are skipped before any branch so that repeated casts do not
                        // rewrite them or inflate the returned count.
                        if (st.m_60795_() || isIcy(st)) continue;
                        if (st.m_60713_(Blocks.f_49991_)) {
                            // Flag 3 also sends neighbour updates. The later branches use 2, which
                            // only syncs clients.
                            sl.m_7731_(p, Blocks.f_50069_.m_49966_(), 3);
                            converted++;
                        } else if (st.m_60713_(Blocks.f_49990_) || isWaterlogged(st)) {
                            sl.m_7731_(p, Blocks.f_50354_.m_49966_(), 3);
                            converted++;
                        } else if (st.m_204336_(BlockTags.f_13035_)) {
                            sl.m_7731_(p, Blocks.f_50354_.m_49966_(), 2);
                            converted++;
                        } else if (st.m_60713_(Blocks.f_50083_) || st.m_60713_(Blocks.f_50084_)) {
                            // se elimina (queda aire)
                            sl.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                            converted++;
                        } else {
                            // Resto: solo bloques completos, no más de 3 bajo el centro
                            try { if (dy < -3 || !st.m_60815_()) continue; } catch (Exception ignored2) { continue; }
                            // isExposed returns false on any error, so a failed neighbour read
                            // leaves the block unchanged.
                            if (!isExposed(sl, p)) continue; // sin cara al aire → sin cambio
                            if (isProtectedBlock(sl, p, st)) continue;
                            float hardness;
                            try { hardness = st.m_60800_(sl, p); } catch (Exception ignored2) { continue; }
                            if (hardness < 0 || hardness >= 50.0f) continue;
                            sl.m_7731_(p, Blocks.f_50354_.m_49966_(), 2);
                            converted++;
                        }
                    } catch (Exception ignored) {}
                }
        return converted;
    }

    /**
     * Convierte todo bloque no aéreo de la esfera a hielo, salvo bloques ya helados,
     * la barrera y los que tienen block entity.
     */
    public static int frostGroundAbsolute(ServerLevel sl, Vec3 center, double radius) {
        boolean grief;
        try { grief = sl.m_46469_().m_46207_(GameRules.f_46132_); } catch (Exception e) { grief = true; }
        if (!grief) return 0;
        int converted = 0;
        BlockPos c = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
        int r = Math.max(1, (int) Math.ceil(radius));
        double r2 = (double) r * r;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    BlockPos p = c.m_7918_(dx, dy, dz);
                    try {
                        BlockState st = sl.m_8055_(p);
                        // Unlike frostGround, this path checks neither isProtectedBlock nor
                        // hardness nor exposure. Only air, icy blocks, the barrier and
                        // block-entity holders are left alone.
                        if (st.m_60795_() || isIcy(st) || st.m_60713_(Blocks.f_50752_)) continue; // aire/hielo/barrera: no
                        // If the block-entity lookup throws, the block is not skipped and
                        // conversion goes on.
                        try { if (sl.m_7702_(p) != null) continue; } catch (Exception ignored2) {}
                        if (st.m_60713_(Blocks.f_50083_) || st.m_60713_(Blocks.f_50084_)) {
                            sl.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                            converted++;
                            continue;
                        }
                        // resto → hielo
                        sl.m_7731_(p, Blocks.f_50354_.m_49966_(), 2);
                        converted++;
                    } catch (Exception ignored) {}
                }
        return converted;
    }

    /** Ya es un bloque de hielo (no re-escarchar). */
    private static boolean isIcy(BlockState st) {
        try {
            if (st.m_60713_(Blocks.f_50126_) || st.m_60713_(Blocks.f_50354_) || st.m_60713_(Blocks.f_50449_)
                    || st.m_60713_(Blocks.f_50568_)) return true;
            // The tag check has its own try, so a failure there still reaches the plain false
            // below.
            try { if (st.m_204336_(BlockTags.create(new ResourceLocation("forge", "ice")))) return true; } catch (Exception ignored) {}
            return false;
        } catch (Exception e) { return false; }
    }

    /** El bloque tiene aire en alguna de sus seis caras. */
    private static boolean isExposed(ServerLevel sl, BlockPos p) {
        try {
            if (sl.m_8055_(p.m_7494_()).m_60795_()) return true; // encima
            if (sl.m_8055_(p.m_7495_()).m_60795_()) return true; // debajo
            if (sl.m_8055_(p.m_122012_()).m_60795_()) return true; // norte
            if (sl.m_8055_(p.m_122019_()).m_60795_()) return true; // sur
            if (sl.m_8055_(p.m_122029_()).m_60795_()) return true; // este
            if (sl.m_8055_(p.m_122024_()).m_60795_()) return true; // oeste
            return false;
        } catch (Exception e) { return false; }
    }

    /** Bloques que no se tocan: barrera, dos bloques vanilla fijos, tags no_break_block y
     *  forge:ores, irrompibles y con block entity. Ante error, protegido. */
    private static boolean isProtectedBlock(ServerLevel sl, BlockPos p, BlockState st) {
        try {
            if (st.m_60713_(Blocks.f_50752_)) return true; // barrera
            if (st.m_60713_(Blocks.f_50080_) || st.m_60713_(Blocks.f_50723_)) return true;
            try { if (st.m_204336_(BlockTags.create(new ResourceLocation("jujutsu_kaisen", "no_break_block")))) return true; } catch (Exception ignored2) {}
            try { if (st.m_204336_(BlockTags.create(new ResourceLocation("forge", "ores")))) return true; } catch (Exception ignored2) {}
            // Each check fails open on its own. Only an error in the surrounding code marks the
            // block protected.
            try { if (st.m_60800_(sl, p) < 0) return true; } catch (Exception ignored2) {}
            try { if (sl.m_7702_(p) != null) return true; } catch (Exception ignored2) {}
            return false;
        } catch (Exception e) { return true; }
    }

    /** Tiene la propiedad waterlogged=true. */
    private static boolean isWaterlogged(BlockState st) {
        try {
            Property<?> prop =
                    st.m_60734_().m_49965_().m_61081_("waterlogged");
            // If there is no property by that name, or it is not boolean, the result is false.
            return prop instanceof BooleanProperty bp
                    && st.m_61143_(bp);
        } catch (Exception e) { return false; }
    }

    /** Daño de hielo escalado: base × mult + flat, con la base tomada del snapshot
     *  de daño o, si no es válido, del daño base actual. */
    public static float scaledFreeze(LivingEntity caster, float mult, float flat) {
        float base;
        try {
            float snap = SkillAnim.baseDamageSnap(caster);
            // Un snapshot ≤ 15.01 se considera no válido → usar la base actual.
            base = snap <= 15.01f ? SkillAnim.baseDamage(caster)
                 : snap;
        } catch (Exception e) {
            // If reading the snapshot throws, the current base is used. An exception from
            // baseDamage itself is not caught here.
            base = SkillAnim.baseDamage(caster);
        }
        return base * mult + flat;
    }

    /** Rotura del overlay de hielo: ráfaga de partículas y el overlay pasa a estado roto
     *  (o se crea uno roto nuevo si no hay overlay vivo). */
    public static void breakOverlay(ServerLevel sl, LivingEntity target) {
        try {
            // ── PASO 1: rotura en partículas — fragmentos + chips ──
            try {
                Vec3 c = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_());
                // fragmentos volando en anillo
                for (int i = 0; i < 10; i++) {
                    double a = (Math.PI * 2 * i / 10.0) + sl.m_213780_().m_188500_() * 0.6;
                    double sp = 0.9 + sl.m_213780_().m_188500_() * 1.1;
                    Vec3 v = new Vec3(Math.sin(a) * sp, 0.9 + sl.m_213780_().m_188500_() * 1.2, Math.cos(a) * sp);
                    // A count of 0 makes the three offset arguments one particle's direction,
                    // scaled by the last argument. Each fragment flies along its own angle: ten
                    // 36° steps plus up to 0.6 rad of jitter, at speed 0.9–2.0.
                    sl.m_8767_(ParticleTypes.f_123754_, c.f_82479_, c.f_82480_, c.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
                }
                // segundo anillo de partículas
                for (int i = 0; i < 8; i++) {
                    double a = (Math.PI * 2 * i / 8.0) + sl.m_213780_().m_188500_() * 0.8;
                    double sp = 0.5 + sl.m_213780_().m_188500_() * 0.8;
                    sl.m_8767_(ParticleTypes.f_175821_, c.f_82479_, c.f_82480_, c.f_82481_, 0, Math.sin(a) * sp, 0.4 + sl.m_213780_().m_188500_() * 0.8, Math.cos(a) * sp, 1.0);
                }
                sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ - 0.3, c.f_82481_, 8, 0.7, 0.5, 0.7, 0.06);
                sl.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            } catch (Exception ignored) {}

            // ── PASO 2: marcar el overlay existente como roto, o crear uno roto ──
            String id = target.getPersistentData().m_128461_(TAG_OVERLAY);
            // There is no recorded overlay, so a broken one is created directly and the lookup is
            // skipped.
            if (id == null || id.isEmpty()) {
                FrostOverlayEntity.attachBroken(sl, target, 10);
                return;
            }
            try {
                // A malformed id throws here and ends at the attachBroken call below, the same as
                // a missing or removed entity.
                Entity existing = sl.m_8791_(UUID.fromString(id));
                if (existing instanceof FrostOverlayEntity overlay
                        && !existing.m_213877_()) {
                    overlay.setBroken();
                    return;
                }
            } catch (Exception ignored) {}
            FrostOverlayEntity.attachBroken(sl, target, 10); // overlay ausente o eliminado: se crea uno roto nuevo
        } catch (Exception ignored) {}
    }

}
