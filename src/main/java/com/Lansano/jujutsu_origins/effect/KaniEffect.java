/*
 * Server-side domain tick for a Mob whose amplifier is at least 50. Each tick it grows a radius,
 * kept in the entity's persistent "Kani_Ryoiki" value, by 2: up to 24 in Simple mode, or up to
 * amplifier*0.2+2 otherwise, where reaching the cap sets "Kani_Start". In Simple mode every living
 * entity inside that radius gets "KaniCnt", a short KANI effect and slash damage, and slash
 * particles mark the first one hit. A particle ring is drawn at the radius every tick. Removal
 * clears the stored state, and the client extension hides the effect from the inventory and GUI.
 */
package com.Lansano.jujutsu_origins.effect;

import com.Lansano.jujutsu_origins.entity.Jurei_KuchisakeOnna;
import com.Lansano.jujutsu_origins.init.ModEffects;

import java.util.List;
import java.util.function.Consumer;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public class KaniEffect extends MobEffect {

    public KaniEffect() {
        super(MobEffectCategory.NEUTRAL, 0);
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        super.m_6385_(entity, attributeMap, amplifier);
    }

    /**
     * Runs every tick because m_6584_ returns true. All domain state lives in the caster's
     * persistent data, so the radius carries over between ticks and is shared with any other code
     * that reads those keys.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        // Radius growth, damage and particle sends happen only on the server; the client copy
        // stops here.
        if (entity.m_9236_().m_5776_()) return;

        if (!(entity instanceof Mob)) return; // MOB以外はスルー

        int LEVEL = 50;

        // Targets are given KANI at amplifier 1, which is below 50, so on them this tick returns
        // here and they never grow a domain of their own.
        if (amplifier < LEVEL) return;

        double ex = entity.m_20185_();
        double ey = entity.m_20186_();
        double ez = entity.m_20189_();

        // amplifier方式の最大半径
        float maxRadius = amplifier * 0.2f + 2;

        boolean simple = entity.getPersistentData().m_128471_("Simple");

        // Reads as 0 when the key is absent. Non-simple example: amplifier 50 gives maxRadius 12,
        // so the radius goes 2, 4, …, 12 over six ticks and then Kani_Start is set. Amplifier 55
        // gives 13, and the step of 2 overshoots to 14.
        double kaniRyoiki = entity.getPersistentData().m_128459_("Kani_Ryoiki");

        if (simple) {

            // ===== Simple: 最大24ブロック =====

            float simpleMaxRadius = 24;

            // Simple mode ignores the amplifier for its cap. Starting from 0 it stops at exactly
            // 24, and it never sets Kani_Start.
            if (kaniRyoiki < simpleMaxRadius) {

                kaniRyoiki += 2; // 1ティックで2

                entity.getPersistentData().m_128347_("Kani_Ryoiki", kaniRyoiki);

            }

        } else {

            // ===== 通常処理 =====

            boolean kaniStart = entity.getPersistentData().m_128471_("Kani_Start");

            // 最大半径まで拡大
            if (kaniRyoiki < maxRadius && !kaniStart) {

                kaniRyoiki += 2;

                entity.getPersistentData().m_128347_("Kani_Ryoiki", kaniRyoiki);

            }

            // 最大半径に到達 → 展開完了
            if (kaniRyoiki >= maxRadius && !kaniStart) {

                // Kani_Start latches growth off, so if CHUWA later shrinks the radius below
                // maxRadius, this branch does not grow it again.
                entity.getPersistentData().m_128379_("Kani_Start", true);

            }
        }

        // ===== 標的判定 =====
        if (simple) {

            // Holds the entity id of the first target that got slash particles. While it is
            // nonzero, every later target on this and later ticks is damaged but gets no slash
            // particles.
            int id = entity.getPersistentData().m_128451_("ID");

            // A zero-size box inflated by the radius gives a cube with sides twice the radius; the
            // distance check below trims it to a sphere.
            AABB aabb = new AABB(new Vec3(ex, ey, ez), new Vec3(ex, ey, ez))
                    .m_82400_(kaniRyoiki);

            List<Entity> gets = entity.m_9236_().m_6249_(entity, aabb, e -> true);
            for (Entity get : gets) {
                if (get == entity) continue;
                if (!(get instanceof LivingEntity)) continue;

                float dis = get.m_20270_(entity);
                // Each tick a target stays inside, it gets KaniCnt 3 and a fresh 20-tick KANI
                // effect, so the effect runs out about a second after the target leaves the
                // sphere.
                if (dis > (float) kaniRyoiki) continue;

                // プレイヤー処理（クリエ、スペクテイターはスルー）
                if (get instanceof Player player) {
                    // Creative and spectator players are skipped before the counter, the effect
                    // and the damage.
                    if (player.m_7500_() || player.m_5833_()) continue;

                    // プレイヤーにカウンター設定
                    player.getPersistentData().m_128347_("KaniCnt", 3);
                } else {
                    // MOB処理
                    get.getPersistentData().m_128347_("KaniCnt", 3);
                }

                ((LivingEntity) get).m_7292_(new MobEffectInstance(ModEffects.KANI.get(), 20, 1, false, false, false));

                // ===== ダメージ処理 =====
                if (entity instanceof Jurei_KuchisakeOnna k && k.getJudgeTicks() >= 0) {
                    // Judge中はダメージ・斬撃エフェクトなし
                    continue;
                }
                // 通常時はダメージ付与
                Holder.Reference<DamageType> dt = entity.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", "slash_1")));
                // 4 damage of type jujutsu_kaisen:slash_1 with the caster as source, dealt every
                // tick the target is in range. The Judge check above skips both this and the
                // particles while a Jurei_KuchisakeOnna caster has judge ticks of 0 or more.
                get.m_6469_(new DamageSource(dt, entity), 4.0F);

                // 最初の標的のIDを記録し、斬撃エフェクトは一度だけ表示
                if (id != 0) continue;

                id = get.m_19879_();
                entity.getPersistentData().m_128405_("ID", id);

                double tx = get.m_20185_();
                // Slash particles sit at the target's mid-height, on a horizontal plane.
                double ty = get.m_20186_() + get.m_20206_() * 0.5;
                double tz = get.m_20189_();

                // ===== 刀斬撃エフェクト =====
                if (!(entity.m_9236_() instanceof ServerLevel s)) continue;

                // 6本の斬撃ライン（平面状に配置）
                for (int slash = 0; slash < 6; slash++) {
                    double rotation = slash * 60; // 60度ごとに配置
                    // Six spokes 60° apart, rotated by 5° per caster tick, so the pattern turns a
                    // full circle every 72 ticks.
                    double angle = Math.toRadians(rotation + (entity.f_19797_ * 5)); // 回転アニメーション

                    // 斬撃ラインの始点（対象から少し離れた所）
                    double lineDistance = 2.5;
                    // The apex of each blade lies 2.5 blocks from the target along its spoke.
                    double startX = tx + Math.cos(angle) * lineDistance;
                    double startZ = tz + Math.sin(angle) * lineDistance;

                    // 刃を作る（始点から斜めに2本）
                    double bladeLength = 1.2;
                    double bladeAngle = angle + 0.3;
                    // The two edges leave the apex at ±0.3 rad from the spoke, each 1.2 blocks
                    // long, so every blade is a V that opens away from the target.
                    double bladeBottomX = startX + Math.cos(bladeAngle) * bladeLength;
                    double bladeBottomZ = startZ + Math.sin(bladeAngle) * bladeLength;

                    // 刃のもう一つの側面
                    double bladeAngle2 = angle - 0.3;
                    double bladeBottomX2 = startX + Math.cos(bladeAngle2) * bladeLength;
                    double bladeBottomZ2 = startZ + Math.sin(bladeAngle2) * bladeLength;

                    // 刃の上部（中央）
                    s.m_8767_(ParticleTypes.f_123810_, startX, ty, startZ, 0, 0.0D, 0.0D, 0.0D, 0.0D);

                    // 刃の下部（左）
                    s.m_8767_(ParticleTypes.f_123810_, bladeBottomX, ty, bladeBottomZ, 0, 0.0D, 0.0D, 0.0D, 0.0D);

                    // 刃の下部（右）
                    s.m_8767_(ParticleTypes.f_123810_, bladeBottomX2, ty, bladeBottomZ2, 0, 0.0D, 0.0D, 0.0D, 0.0D);

                    // 刃の線を補間
                    for (double i = 0; i <= 1.0; i += 0.2) {
                        // 左側の刃線
                        double interX = startX + (bladeBottomX - startX) * i;
                        double interZ = startZ + (bladeBottomZ - startZ) * i;
                        // A count of 0 with zero offsets and speed places one motionless particle
                        // at the exact point. The loop samples each edge from the apex toward its
                        // end in steps of 0.2.
                        s.m_8767_(ParticleTypes.f_123810_, interX, ty, interZ, 0, 0.0D, 0.0D, 0.0D, 0.0D);

                        // 右側の刃線
                        double interX2 = startX + (bladeBottomX2 - startX) * i;
                        double interZ2 = startZ + (bladeBottomZ2 - startZ) * i;
                        s.m_8767_(ParticleTypes.f_123810_, interX2, ty, interZ2, 0, 0.0D, 0.0D, 0.0D, 0.0D);
                    }
                }
            }
        }

        // CHUWA処理
        if (entity.getPersistentData().m_128471_("CHUWA")) {
            double ryoiki = entity.getPersistentData().m_128459_("Kani_Ryoiki");
            double ryoikiDouble = entity.getPersistentData().m_128459_("Ryoiki_Double");
            // Subtracts Ryoiki_Double from the stored radius. This runs after targeting, and the
            // local copy was read earlier, so this tick's hits and ring still use the old value
            // and the shrink shows from the next tick.
            entity.getPersistentData().m_128347_("Kani_Ryoiki", ryoiki - ryoikiDouble);
        }

        double displayR;
        if (simple) {
            displayR = kaniRyoiki;
        } else {
            // Non-simple ring radius. For a radius of 12 it is max(11.8, 5) = 11.8; for 3 it is
            // max(2.8, 3) = 3; for 5.1 it is 5. Past 5.2 the ring is drawn 0.2 inside the radius.
            displayR = Math.max(kaniRyoiki - 0.2, Math.min(kaniRyoiki, 5));
        }

        // ===== 領域の外周パーティクル =====
        if (entity.m_9236_() instanceof ServerLevel s) {

            // About 12 points per block of radius, with at least 16. A radius of 11.8 gives 141
            // points; the tick parity picks even or odd indices, so alternating halves are drawn.
            int totalSteps = Math.max(16, (int) (displayR * 12));
            int step = entity.f_19797_ % 2;

            for (int i = step; i < totalSteps; i += 2) {

                double angle = 2 * Math.PI * i / totalSteps;
                double px = ex + Math.cos(angle) * displayR;
                double pz = ez + Math.sin(angle) * displayR;

                s.m_8767_(JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(), px, ey, pz, 1, 0.1, 0.1, 0.1, 0.01);

            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        super.m_6386_(entity, attributeMap, amplifier);

        // 状態をリセット
        entity.getPersistentData().m_128379_("Kani_Teki", false);

        // Zeroing the radius and Kani_Start means the next application grows the domain again from
        // 0, and Simple has to be set again.
        entity.getPersistentData().m_128347_("Kani_cnt", 0);
        entity.getPersistentData().m_128347_("Kani_Ryoiki", 0);
        entity.getPersistentData().m_128379_("Kani_Start", false);
        entity.getPersistentData().m_128347_("Kani_Ryoikicnt", 0);
        entity.getPersistentData().m_128379_("Batto", false);
        entity.getPersistentData().m_128379_("Simple", false);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // True on every duration, so the tick logic runs every game tick.
        return true;
    }

    /**
     * Each visibility hook returns false, hiding this effect from both the inventory list and the
     * in-game effect display.
     */
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInInventory(MobEffectInstance effect) {
                return false;
            }

            @Override
            public boolean renderInventoryText(MobEffectInstance effect, EffectRenderingInventoryScreen<?> gui, GuiGraphics guiGraphics, int x, int y, int blitOffset) {
                return false;
            }

            @Override
            public boolean isVisibleInGui(MobEffectInstance effect) {
                return false;
            }
        });
    }
}
