/*
 * Builds the same FractureExtractor.Piece list for entities drawn by a GeoEntityRenderer. extract
 * reads the model's registered bones and starts a walk only from visible root bones. walk applies
 * each bone's position, pivot, rotation and scale to one shared PoseStack, hands that bone's cubes
 * to addCube and recurses into the children, popping afterwards so siblings start from the parent
 * pose. addCube uses the same push, spin and 0.06 size-floor formulas as the vanilla extractor, so
 * pieces from either source share one shape.
 */
package com.Lansano.jujutsu_origins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Fracture extraction for GeckoLib mobs. The GeoModel bone hierarchy is
 * walked with the per-bone pose (GeckoLib's RenderUtils) and every bone cube
 * is emitted as a world-space piece with the same shape as the vanilla path.
 * Read-only, fully isolated - failure yields no pieces.
 */
public final class GeoFracture {
    private GeoFracture() {}

    /**
     * Both a GeckoLib renderer and a GeoAnimatable entity are required. Bones aren't checked here,
     * so extract can still return an empty list.
     */
    public static boolean supported(Entity entity) {
        try {
            EntityRenderer<?> r = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            return r instanceof GeoEntityRenderer && entity instanceof GeoAnimatable;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * There is a single base pose with no fallback. A null base leaves the identity pose, so the
     * pieces are then in model space. Raw types are needed because geo is matched as a raw
     * GeoEntityRenderer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<FractureExtractor.Piece> extract(Entity entity, PoseStack base) {
        List<FractureExtractor.Piece> out = new ArrayList<>();
        try {
            EntityRenderer<?> r = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            if (!(r instanceof GeoEntityRenderer geo)) return out;
            if (!(entity instanceof GeoAnimatable)) return out;
            GeoModel<?> model = geo.getGeoModel();
            if (model == null) return out;
            // A null or empty bone collection returns no pieces.
            Collection<CoreGeoBone> bones = model.getAnimationProcessor().getRegisteredBones();
            if (bones == null || bones.isEmpty()) return out;

            Matrix4f world = base != null ? base.m_85850_().m_252922_() : null;
            for (CoreGeoBone bone : bones) {
                // Only parentless bones start a walk, because children are reached through
                // getChildBones; starting from every bone would repeat whole subtrees.
                if (bone == null || bone.getParent() != null || bone.isHidden()) continue;
                PoseStack ps = new PoseStack();
                // The fresh stack gets the base transform in both matrices of its pose entry
                // before the root bone's own transforms are applied on top.
                if (world != null) {
                    ps.m_85850_().m_252922_().set(world);
                    ps.m_85850_().m_252943_().set(world);
                }
                walk(bone, ps, entity, out, 0);
            }
        } catch (Throwable ignored) {
            // Failure must never break rendering.
        }
        return out;
    }

    public static ResourceLocation textureOf(Entity entity) {
        try {
            return Minecraft.m_91087_().m_91290_()
                    .m_114382_(entity).m_5478_(entity);
        } catch (Throwable t) {
            return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
        }
    }

    private static void walk(CoreGeoBone bone, PoseStack ps, Entity entity,
                             List<FractureExtractor.Piece> out, int depth) {
        // Depth above 12 bounds the recursion. The 96 limit is checked here before each bone, not
        // before each cube.
        if (bone == null || depth > 12 || out.size() >= 96) return;
        try {
            if (bone.isHidden()) return;
            // The push here pairs with the pop at the end, so a child's transforms never leak into
            // its siblings.
            ps.m_85836_();
            // The order matters: move to the bone, move to its pivot, rotate and scale, then move
            // back. This makes rotation and scale act around the bone's pivot instead of the
            // origin.
            RenderUtils.translateMatrixToBone(ps, bone);
            RenderUtils.translateToPivotPoint(ps, bone);
            RenderUtils.rotateMatrixAroundBone(ps, bone);
            RenderUtils.scaleMatrixForBone(ps, bone);
            RenderUtils.translateAwayFromPivotPoint(ps, bone);
            Matrix4f m = ps.m_85850_().m_252922_();
            // Only GeoBone instances carry cubes, while any other CoreGeoBone still passes its
            // transform down to its children.
            if (bone instanceof GeoBone geoBone) {
                for (GeoCube cube : geoBone.getCubes()) addCube(cube, m, entity, out);
            }
            for (CoreGeoBone child : bone.getChildBones()) walk(child, ps, entity, out, depth + 1);
            ps.m_85849_();
        } catch (Throwable ignored) {
            // One malformed bone must not drop the whole fracture.
        }
    }

    private static void addCube(GeoCube cube, Matrix4f m, Entity entity, List<FractureExtractor.Piece> out) {
        try {
            // A cube missing its size or pivot is skipped rather than throwing.
            if (cube == null || cube.size() == null || cube.pivot() == null) return;
            Vec3 size = cube.size();
            Vec3 pivot = cube.pivot();
            // GeckoLib sizes are in pixels, and dividing by 16 gives blocks. A cube is dropped
            // only when all three axes are near zero.
            float sx = (float) size.f_82479_ / 16f, sy = (float) size.f_82480_ / 16f, sz = (float) size.f_82481_ / 16f;
            if (sx <= 0.002f && sy <= 0.002f && sz <= 0.002f) return;

            // Cube centre in model units: pivot plus half the size.
            float cx = (float) (pivot.f_82479_ + sx * 8.0f), cy = (float) (pivot.f_82480_ + sy * 8.0f), cz = (float) (pivot.f_82481_ + sz * 8.0f);
            // sx*8 equals half the pixel size because sx was already divided by 16. For example, 4
            // px gives sx 0.25 and a half-extent of 2 px.
            float hx = sx * 8.0f, hy = sy * 8.0f, hz = sz * 8.0f;
            double sumX = 0, sumY = 0, sumZ = 0;
            float minXW = Float.MAX_VALUE, minYW = Float.MAX_VALUE, minZW = Float.MAX_VALUE;
            float maxXW = -Float.MAX_VALUE, maxYW = -Float.MAX_VALUE, maxZW = -Float.MAX_VALUE;
            for (int ix = 0; ix < 2; ix++) for (int iy = 0; iy < 2; iy++) for (int iz = 0; iz < 2; iz++) {
                // Corners are formed in pixels around the centre and only then divided by 16. For
                // example, pivot x 0 with size 4 gives a centre of 2 and corners at 0 and 0.25
                // blocks.
                float lx = (cx + (ix == 0 ? -hx : hx)) / 16f;
                float ly = (cy + (iy == 0 ? -hy : hy)) / 16f;
                float lz = (cz + (iz == 0 ? -hz : hz)) / 16f;
                // This is the same affine corner transform as the vanilla path, with m30 to m32 as
                // the translation.
                float px = m.m00() * lx + m.m10() * ly + m.m20() * lz + m.m30();
                float py = m.m01() * lx + m.m11() * ly + m.m21() * lz + m.m31();
                float pz = m.m02() * lx + m.m12() * ly + m.m22() * lz + m.m32();
                sumX += px; sumY += py; sumZ += pz;
                minXW = Math.min(minXW, px); maxXW = Math.max(maxXW, px);
                minYW = Math.min(minYW, py); maxYW = Math.max(maxYW, py);
                minZW = Math.min(minZW, pz); maxZW = Math.max(maxZW, pz);
            }

            FractureExtractor.Piece p = new FractureExtractor.Piece();
            p.cx = sumX / 8.0; p.cy = sumY / 8.0; p.cz = sumZ / 8.0;
            p.sizeX = Math.max(0.06f, maxXW - minXW);
            p.sizeY = Math.max(0.06f, maxYW - minYW);
            p.sizeZ = Math.max(0.06f, maxZW - minZW);
            // The piece is pushed away from the entity's mid-height point, with the distance
            // floored at 0.35, exactly as in FractureExtractor.
            double ox = p.cx - entity.m_20185_();
            double oy = p.cy - (entity.m_20186_() + entity.m_20206_() * 0.5);
            double oz = p.cz - entity.m_20189_();
            double len = Math.max(0.35, Math.sqrt(ox * ox + oy * oy + oz * oz));
            p.pushX = (float) (ox / len * 0.16);
            p.pushY = (float) (oy / len * 0.16) + 0.06f;
            p.pushZ = (float) (oz / len * 0.16);
            // The entity id and the piece's index in the list seed the spin, so the result is
            // repeatable for the same entity and index.
            long h = Math.abs(entity.m_19879_() * 2654435761L) + out.size() * 2654435761L;
            p.spinX = (rand01(h) - 0.5f) * 9f;
            p.spinY = (rand01(h >> 7) - 0.5f) * 9f;
            p.spinZ = (rand01(h >> 17) - 0.5f) * 9f;
            out.add(p);
        } catch (Throwable ignored) { }
    }

    private static float rand01(long seed) {
        // This returns thousandths from 0 to 0.999; the caller maps them to a spin between -4.5
        // and about 4.49.
        return ((seed >>> 17) % 1000L) / 1000.0f;
    }
}
