/*
 * Turns a living entity's vanilla model cubes into a list of world-space Piece records. extract
 * finds the renderer's model and collects its ModelPart fields by reflection through
 * topLevelParts. It then visits each part's cubes from a PoseStack seeded with the given pose and
 * passes each cube once to addCube. addCube transforms the cube's eight corners by the visited
 * matrix to get a centre and extents, then derives an outward push and a spin from the entity id
 * and the piece's index. Each public method catches every throwable and returns an empty list,
 * false or a fixed texture instead.
 */
package com.Lansano.jujutsu_origins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Walks a living entity's vanilla model hierarchy and converts its cubes into
 * world-space {@link Piece}s: a centre, a bounding-ish size, a center-out push
 * and a spin. The 8 corners of each cube are transformed through the
 * accumulated pose and their world extents are kept, so the pieces follow the
 * model's current pose.
 */
public final class FractureExtractor {
    private FractureExtractor() {}

    /**
     * A plain mutable holder filled by addCube here and by GeoFracture. Its coordinates are in
     * whatever space the seeding pose maps to.
     */
    public static class Piece {
        public double cx, cy, cz;   // center
        public float sizeX, sizeY, sizeZ; // world-space bounding box (block units) - follows pose
        public float pushX, pushY, pushZ; // outward impulse
        public float spinX, spinY, spinZ;
    }

    /**
     * renderPose wins over fallback. If both are null, each part is visited from an identity pose,
     * so the pieces come out in model space rather than world space.
     */
    public static List<Piece> extract(Entity entity, PoseStack renderPose, PoseStack fallback) {
        List<Piece> out = new ArrayList<>();
        try {
            EntityRenderer<?> r = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            if (!(r instanceof LivingEntityRenderer<?, ?> ler)) return out;
            Object model = ler.m_7200_();
            List<ModelPart> parts = topLevelParts(model);
            if (parts.isEmpty()) return out;

            PoseStack base = renderPose != null ? renderPose : fallback;
            Matrix4f world = base != null ? base.m_85850_().m_252922_() : null;

            // An identity set means a cube reached from more than one field-held part is emitted
            // only once, without relying on Cube equality.
            Set<ModelPart.Cube> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ModelPart part : parts) {
                PoseStack ps = new PoseStack();
                if (world != null) {
                    // Seeds both matrices of the fresh stack's pose entry from the same base
                    // transform, so every part starts from the entity's render placement.
                    ps.m_85850_().m_252922_().set(world);
                    ps.m_85850_().m_252943_().set(world);
                }
                // The visitor receives each cube with the pose already accumulated through its
                // parents, so child cubes are placed where they render.
                part.m_171309_(ps, (pose, name, index, cube) -> {
                    if (seen.add(cube)) addCube(cube, pose.m_252922_(), entity, out);
                });
            }
        } catch (Throwable ignored) {
            // Failure must never break rendering.
        }
        return out;
    }

    /** Top-level ModelParts of the renderer's model (deduplicated), via reflection. */
    private static List<ModelPart> topLevelParts(Object model) {
        List<ModelPart> out = new ArrayList<>();
        if (model == null) return out;
        try {
            // Superclass fields are scanned too, so parts declared in a parent model class are
            // found. The loop stops before Object.
            for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // isAssignableFrom accepts ModelPart and its subclasses. Fields holding arrays
                    // or lists of parts are skipped.
                    if (!ModelPart.class.isAssignableFrom(f.getType())) continue;
                    // A field that can't be made accessible or read is skipped without losing the
                    // rest.
                    try {
                        f.setAccessible(true);
                        Object v = f.get(model);
                        // A null field fails the instanceof test. A part held by two fields is
                        // added only once.
                        if (v instanceof ModelPart p && !out.contains(p)) out.add(p);
                    } catch (Throwable ignored) { }
                }
            }
        } catch (Throwable ignored) { }
        return out;
    }

    /** Texture currently used by the entity's renderer, or the white fallback. */
    public static ResourceLocation textureOf(Entity entity) {
        try {
            return Minecraft.m_91087_().m_91290_().m_114382_(entity).m_5478_(entity);
        } catch (Throwable t) {
            return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
        }
    }

    /** Whether an entity can produce fracture pieces at all. */
    public static boolean supported(Entity entity) {
        try {
            EntityRenderer<?> r = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            if (!(r instanceof LivingEntityRenderer<?, ?> ler)) return false;
            // This uses the same renderer and reflection test as extract. A true result means
            // extract has parts to visit, but it can still return no pieces if every cube is
            // degenerate.
            return !topLevelParts(ler.m_7200_()).isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }

    private static void addCube(ModelPart.Cube cube, Matrix4f m, Entity entity, List<Piece> out) {
        // This caps the pieces for the whole extraction at 96; any cubes visited after that are
        // dropped.
        if (out.size() >= 96) return;
        try {
            // Cube bounds are in model pixels, and dividing by 16 gives block units, the scale the
            // pose matrix works in.
            float minX = cube.f_104335_ / 16f, minY = cube.f_104336_ / 16f, minZ = cube.f_104337_ / 16f;
            float maxX = cube.f_104338_ / 16f, maxY = cube.f_104339_ / 16f, maxZ = cube.f_104340_ / 16f;
            // A cube is skipped only when all three extents are near zero, so a flat plane with
            // one zero extent still yields a piece.
            if (maxX - minX <= 0.001f && maxY - minY <= 0.001f && maxZ - minZ <= 0.001f) return;

            double sumX = 0, sumY = 0, sumZ = 0;
            float minXW = Float.MAX_VALUE, minYW = Float.MAX_VALUE, minZW = Float.MAX_VALUE;
            float maxXW = -Float.MAX_VALUE, maxYW = -Float.MAX_VALUE, maxZW = -Float.MAX_VALUE;
            for (int ix = 0; ix < 2; ix++) for (int iy = 0; iy < 2; iy++) for (int iz = 0; iz < 2; iz++) {
                float lx = (ix == 0 ? minX : maxX);
                float ly = (iy == 0 ? minY : maxY);
                float lz = (iz == 0 ? minZ : maxZ);
                // This is the affine transform of the corner by the JOML matrix, with m30 to m32
                // as the translation.
                float px = m.m00() * lx + m.m10() * ly + m.m20() * lz + m.m30();
                float py = m.m01() * lx + m.m11() * ly + m.m21() * lz + m.m31();
                float pz = m.m02() * lx + m.m12() * ly + m.m22() * lz + m.m32();
                sumX += px; sumY += py; sumZ += pz;
                minXW = Math.min(minXW, px); maxXW = Math.max(maxXW, px);
                minYW = Math.min(minYW, py); maxYW = Math.max(maxYW, py);
                minZW = Math.min(minZW, pz); maxZW = Math.max(maxZW, pz);
            }

            Piece p = new Piece();
            // For an affine matrix, the mean of the eight transformed corners equals the
            // transformed box centre.
            p.cx = sumX / 8.0; p.cy = sumY / 8.0; p.cz = sumZ / 8.0;
            // The 0.06 floor keeps flat or tiny cubes visible. For example, an unrotated
            // 2x0x2-pixel plane becomes 0.125 by 0.06 by 0.125.
            p.sizeX = Math.max(0.06f, maxXW - minXW);
            p.sizeY = Math.max(0.06f, maxYW - minYW);
            p.sizeZ = Math.max(0.06f, maxZW - minZW);
            // Push outward from the body centre; the distance has a floor so
            // cubes close to the centre get only a small push.
            double ox = p.cx - entity.m_20185_();
            // The body centre is the entity position raised by half its height.
            double oy = p.cy - (entity.m_20186_() + entity.m_20206_() * 0.5);
            double oz = p.cz - entity.m_20189_();
            double len = Math.max(0.35, Math.sqrt(ox * ox + oy * oy + oz * oz));
            // For example, a piece 0.2 straight above the centre gets len 0.35 and pushY of about
            // 0.2/0.35*0.16+0.06 = 0.151. A piece 1.0 above gets 0.16+0.06 = 0.22.
            p.pushX = (float) (ox / len * 0.16);
            p.pushY = (float) (oy / len * 0.16) + 0.06f;
            p.pushZ = (float) (oz / len * 0.16);
            // The entity id and the running piece index are both scaled by one large odd
            // multiplier. Pieces of one entity therefore get different spins, but the same entity
            // and index give the same spin every time.
            long h = Math.abs(entity.m_19879_() * 2654435761L) + out.size() * 2654435761L;
            p.spinX = (rand01(h) - 0.5f) * 9f;
            p.spinY = (rand01(h >> 7) - 0.5f) * 9f;
            p.spinZ = (rand01(h >> 17) - 0.5f) * 9f;
            out.add(p);
        } catch (Throwable ignored) {
            // One malformed cube must not drop the entire fracture.
        }
    }

    private static float rand01(long seed) {
        // The unsigned shift keeps the value non-negative, so the modulo yields thousandths from 0
        // to 0.999. After the caller subtracts 0.5 and scales by 9, the spin lies between -4.5 and
        // about 4.49.
        return (((seed >>> 17) % 1000L) / 1000.0f);
    }
}
