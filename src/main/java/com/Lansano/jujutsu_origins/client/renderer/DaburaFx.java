/*
 * Draws translucent effect shapes through three render types that differ in only two state
 * settings. Painter binds one type to a buffer, copies the current pose matrix and finds the
 * camera in that local space. Every shape is then emitted as quads through v, which clamps colour.
 * Flat shapes lie in the public u/v basis, which the camera-facing methods overwrite and later
 * Basis calls reuse. Ribbons read points from static arrays shared by all painters, so the pt
 * calls for indices 0..n-1 must come right before the ribbon call that uses them.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

// Типы рендера и кисть для эффектов Дабуры: ленты, диски, кольца, звёзды, сферы.
public final class DaburaFx extends RenderType {

    private DaburaFx(String name, VertexFormat fmt, VertexFormat.Mode mode, int buf,
                     boolean c, boolean d, Runnable pre, Runnable post) {
        super(name, fmt, mode, buf, c, d, pre, post);
        // The throw runs after super on every call, so no instance is ever created; only the
        // static types and helpers are used.
        throw new IllegalStateException("not instantiable");
    }

    // GLOW — аддитивный, SHADE/DARK — обычный бленд; у SHADE своя маска записи.
    public static final RenderType GLOW = m_173215_("jujutsu_origins_dabura_glow",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096,
            false, false, RenderType.CompositeState.m_110628_()
                    .m_173292_(DaburaFx.f_173091_)
                    .m_110685_(DaburaFx.f_110136_)
                    .m_110687_(DaburaFx.f_110115_)
                    .m_110661_(DaburaFx.f_110110_)
                    .m_110691_(false));

    public static final RenderType SHADE = m_173215_("jujutsu_origins_dabura_shade",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096,
            false, false, RenderType.CompositeState.m_110628_()
                    .m_173292_(DaburaFx.f_173091_)
                    .m_110685_(DaburaFx.f_110139_)
                    .m_110687_(DaburaFx.f_110114_)
                    .m_110661_(DaburaFx.f_110110_)
                    .m_110691_(false));

    /**
     * DARK takes its m_110685_ argument from SHADE and its m_110687_ argument from GLOW.
     */
    public static final RenderType DARK = m_173215_("jujutsu_origins_dabura_dark",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096,
            false, false, RenderType.CompositeState.m_110628_()
                    .m_173292_(DaburaFx.f_173091_)
                    .m_110685_(DaburaFx.f_110139_)
                    .m_110687_(DaburaFx.f_110115_)
                    .m_110661_(DaburaFx.f_110110_)
                    .m_110691_(false));

    // --- Вспомогательные функции ---
    public static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    /**
     * t is not clamped, so it extrapolates: lerp(0, 10, 1.5) gives 15.
     */
    public static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * Cubic ease 3t² - 2t³ on the clamped t; t = 0.25 gives 0.0625 * 2.5 = 0.15625, and t = 0.5
     * gives 0.5.
     */
    public static float smooth(float t) {
        t = clamp01(t);
        return t * t * (3 - 2 * t);
    }

    // Детерминированный хеш → [0,1)
    public static float rnd(int v) {
        // Java int multiplication wraps on overflow, and that wrap is part of the mixing; the same
        // input always gives the same output.
        v *= 0x9E3779B1;
        v ^= v >>> 15;
        v *= 0x85EBCA6B;
        v ^= v >>> 13;
        v *= 0xC2B2AE35;
        v ^= v >>> 16;
        // Keeps the low 24 bits and divides by 2^24; the largest value, 16777215 / 16777216, stays
        // below 1.
        return ((v & 0xFFFFFF) / 16777216.0F);
    }

    /**
     * Uses floor, so negative inputs wrap upward: frac(-0.25) is -0.25 - (-1) = 0.75.
     */
    public static float frac(float x) { return x - (float) Math.floor(x); }

    /**
     * Caps the ribbon point count; pt with an index of 192 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int MAX_POINTS = 192;
    /**
     * Static, so every Painter shares these buffers; filling them for one ribbon overwrites any
     * points not yet drawn.
     */
    private static final float[] PX = new float[MAX_POINTS], PY = new float[MAX_POINTS], PZ = new float[MAX_POINTS];
    private static final float[] PW = new float[MAX_POINTS], PA = new float[MAX_POINTS];
    /**
     * Per-point side offsets that ribbon computes before it emits any quads.
     */
    private static final float[] QX = new float[MAX_POINTS], QY = new float[MAX_POINTS], QZ = new float[MAX_POINTS];
    // Доли радиуса и альфы колец мягкого диска (от центра к краю).
    private static final float[] RF = {0f, 0.30f, 0.62f, 1f};
    private static final float[] RA = {1f, 0.55f, 0.17f, 0f};

    /**
     * 20 segments of 18° each; the tables hold DSEG + 1 entries so index s + 1 is valid at s = 19,
     * and the last entry matches the first within float rounding.
     */
    private static final int DSEG = 20;
    private static final float[] DC = new float[DSEG + 1], DS = new float[DSEG + 1];

    static {
        for (int i = 0; i <= DSEG; i++) {
            double ang = 2.0 * Math.PI * i / DSEG;
            DC[i] = (float) Math.cos(ang);
            DS[i] = (float) Math.sin(ang);
        }
    }

    public static final class Painter {
        private final VertexConsumer vc;
        private final Matrix4f m;
        public final float camX, camY, camZ;
        // Локальный в-плоскости базис диска/дуги/звезды (дефолт — horizontal XZ).
        public float ux = 1f, uy = 0f, uz = 0f;
        public float vx = 0f, vy = 0f, vz = 1f;

        /**
         * The pose matrix is copied, so later pushes or pops on the stack do not affect this
         * painter.
         */
        public Painter(MultiBufferSource buf, RenderType type, PoseStack stack) {
            this.vc = buf.m_6299_(type);
            this.m = new Matrix4f(stack.m_85850_().m_252922_());
            // Позиция камеры в локальных координатах — обратная матрица от начала координат.
            Vector3f c = new Vector3f();
            new Matrix4f(m).invert().transformPosition(c);
            camX = c.x();
            camY = c.y();
            camZ = c.z();
        }

        /**
         * Positions go through the copied matrix m. Colour and alpha are clamped to [0, 1], so
         * callers may pass values above 1 or below 0.
         */
        public void v(float x, float y, float z, float r, float g, float b, float a) {
            vc.m_252986_(m, x, y, z)
                    .m_85950_(clamp01(r), clamp01(g), clamp01(b), clamp01(a))
                    .m_5752_();
        }

        /**
         * Nothing here normalizes the vectors, so discs and rings come out round only when u and v
         * are unit length and perpendicular.
         */
        public void setBasis(float ux, float uy, float uz, float vx, float vy, float vz) {
            this.ux = ux;
            this.uy = uy;
            this.uz = uz;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
        }

        /**
         * Builds u and v perpendicular to the direction from the centre to the camera. For a
         * camera straight along +Z, n = (0,0,1) gives u = (-1,0,0) and v = n × u = (0,-1,0).
         */
        public void basisFacing(float cx, float cy, float cz) {
            float nx = camX - cx, ny = camY - cy, nz = camZ - cz;
            float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // If the camera sits on the centre, the direction is undefined, so +Z is used instead.
            if (nl < 1e-6f) {
                nx = 0;
                ny = 0;
                nz = 1;
                nl = 1;
            }
            nx /= nl;
            ny /= nl;
            nz /= nl;
            // (-nz, 0, nx) is horizontal and has zero dot product with n.
            float ax = -nz, ay = 0, az = nx;
            float al = (float) Math.sqrt(ax * ax + az * az);
            // When n is nearly vertical that vector vanishes; (0, nz, -ny) is then used, which is
            // perpendicular to both n and the X axis.
            if (al < 1e-4f) {
                ax = 0;
                ay = nz;
                az = -ny;
                al = (float) Math.sqrt(ay * ay + az * az);
                if (al < 1e-6f) al = 1;
            }
            ax /= al;
            ay /= al;
            az /= al;
            // v = n × u, which completes the right-handed basis.
            float bx = ny * az - nz * ay, by = nz * ax - nx * az, bz = nx * ay - ny * ax;
            setBasis(ax, ay, az, bx, by, bz);
        }

        // Точка ленты: позиция, полуширина и альфа.
        public void pt(int i, float x, float y, float z, float width, float a) {
            PX[i] = x;
            PY[i] = y;
            PZ[i] = z;
            PW[i] = width;
            PA[i] = a;
        }

        // Лента по точкам, развёрнутая к камере: альфа края = альфа центра * edgeMul,
        // цвет плавно идёт от (r0,g0,b0) к (r1,g1,b1).
        public void ribbon(int n, float edgeMul, float r0, float g0, float b0, float r1, float g1, float b1) {
            // Fewer than two points form no segment; larger counts are cut to the buffer size.
            if (n < 2) return;
            if (n > MAX_POINTS) n = MAX_POINTS;
            for (int i = 0; i < n; i++) {
                // Inner points use the central difference of their neighbours for the tangent; the
                // two ends use a one-sided difference.
                int i0 = (i > 0) ? (i - 1) : 0, i1 = (i < n - 1) ? (i + 1) : (n - 1);
                float tx = PX[i1] - PX[i0], ty = PY[i1] - PY[i0], tz = PZ[i1] - PZ[i0];
                float wx = camX - PX[i], wy = camY - PY[i], wz = camZ - PZ[i];
                // Tangent × direction-to-camera gives a side vector perpendicular to both, so the
                // ribbon turns its face toward the viewer.
                float qx = ty * wz - tz * wy, qy = tz * wx - tx * wz, qz = tx * wy - ty * wx;
                float qlen = (float) Math.sqrt(qx * qx + qy * qy + qz * qz);
                // The cross product is zero when the tangent points at the camera or two points
                // coincide; the side is then forced to X.
                if (qlen < 1e-6f) {
                    qx = 1;
                    qy = 0;
                    qz = 0;
                    qlen = 1;
                }
                // Scales the side vector to length PW[i], so each edge sits one half-width from
                // the centre line.
                float s = PW[i] / qlen;
                QX[i] = qx * s;
                QY[i] = qy * s;
                QZ[i] = qz * s;
            }
            // Colour runs by point index, not by distance: with n = 5, point 2 gets f = 2 / 4 =
            // 0.5, an even blend.
            float inv = 1f / (n - 1);
            for (int i = 0; i < n - 1; i++) {
                int j = i + 1;
                float a0 = PA[i], a1 = PA[j];
                // Segments that are invisible at both ends are skipped.
                if (a0 <= 0.004f && a1 <= 0.004f) continue;
                float f0 = i * inv, f1 = j * inv;
                float cr0 = r0 + (r1 - r0) * f0, cg0 = g0 + (g1 - g0) * f0, cb0 = b0 + (b1 - b0) * f0;
                float cr1 = r0 + (r1 - r0) * f1, cg1 = g0 + (g1 - g0) * f1, cb1 = b0 + (b1 - b0) * f1;
                float av0 = a0 * edgeMul, av1 = a1 * edgeMul;
                // Two quads per segment, from the minus edge to the centre line and from the
                // centre line to the plus edge. The centre carries alpha a, and each edge carries
                // a * edgeMul.
                v(PX[i] - QX[i], PY[i] - QY[i], PZ[i] - QZ[i], cr0, cg0, cb0, av0);
                v(PX[i], PY[i], PZ[i], cr0, cg0, cb0, a0);
                v(PX[j], PY[j], PZ[j], cr1, cg1, cb1, a1);
                v(PX[j] - QX[j], PY[j] - QY[j], PZ[j] - QZ[j], cr1, cg1, cb1, av1);
                v(PX[i], PY[i], PZ[i], cr0, cg0, cb0, a0);
                v(PX[i] + QX[i], PY[i] + QY[i], PZ[i] + QZ[i], cr0, cg0, cb0, av0);
                v(PX[j] + QX[j], PY[j] + QY[j], PZ[j] + QZ[j], cr1, cg1, cb1, av1);
                v(PX[j], PY[j], PZ[j], cr1, cg1, cb1, a1);
            }
        }

        // Свечение: мягкий диск в плоскости, развёрнутой к камере.
        public void glow(float cx, float cy, float cz, float r, float rr, float gg, float bb, float aa) {
            basisFacing(cx, cy, cz);
            discBasis(cx, cy, cz, r, rr, gg, bb, aa);
        }

        // Мягкий диск в плоскости базиса: три кольца с радиальным спадом альфы.
        public void discBasis(float cx, float cy, float cz, float r, float rr, float gg, float bb, float aa) {
            // Tiny radii and near-zero alpha draw nothing.
            if (r <= 1e-3f || aa <= 0.004f) return;
            for (int k = 0; k < 3; k++) {
                // For r = 2 and aa = 0.8, the bands run 0 to 0.6, 0.6 to 1.24 and 1.24 to 2, with
                // alpha going 0.8, 0.44, 0.136, then 0. The first band starts at radius 0, so its
                // inner edge collapses to the centre.
                float r0 = RF[k] * r, r1 = RF[k + 1] * r;
                float a0 = RA[k] * aa, a1 = RA[k + 1] * aa;
                for (int s = 0; s < DSEG; s++) {
                    float c0 = DC[s], s0 = DS[s], c1 = DC[s + 1], s1 = DS[s + 1];
                    // внутренний радиус (r0) → внешний (r1)
                    v(cx + (ux * c0 + vx * s0) * r0, cy + (uy * c0 + vy * s0) * r0, cz + (uz * c0 + vz * s0) * r0, rr, gg, bb, a0);
                    v(cx + (ux * c1 + vx * s1) * r0, cy + (uy * c1 + vy * s1) * r0, cz + (uz * c1 + vz * s1) * r0, rr, gg, bb, a0);
                    v(cx + (ux * c1 + vx * s1) * r1, cy + (uy * c1 + vy * s1) * r1, cz + (uz * c1 + vz * s1) * r1, rr, gg, bb, a1);
                    v(cx + (ux * c0 + vx * s0) * r1, cy + (uy * c0 + vy * s0) * r1, cz + (uz * c0 + vz * s0) * r1, rr, gg, bb, a1);
                }
            }
        }

        // Полое кольцо/дуга в плоскости базиса: альфа максимальна на радиусе и гаснет к краям.
        // start/sweep — дуга (радианы).
        public void ringFacing(float cx, float cy, float cz, float r, float hh, int seg, float rr, float gg, float bb, float aa) {
            basisFacing(cx, cy, cz);
            // Always passes the full circle, 0 to 2π.
            ringBasis(cx, cy, cz, r, hh, seg, 0f, (float) (Math.PI * 2.0), rr, gg, bb, aa);
        }

        public void ringBasis(float cx, float cy, float cz, float r, float hh, int seg, float start, float sweep, float rr, float gg, float bb, float aa) {
            // Draws nothing if the radius, half-width or alpha is too small, or if seg is below 1.
            if (r <= 1e-3f || hh <= 0.0005f || aa <= 0.004f || seg < 1) return;
            // rin is clamped at 0, so a half-width larger than r fills to the centre; r = 1 and hh
            // = 0.25 give a band from 0.75 to 1.25.
            float rin = Math.max(0f, r - hh), rout = r + hh;
            for (int s = 0; s < seg; s++) {
                // Angles are split evenly along the arc; a negative sweep walks the other way
                // round.
                float t0 = start + sweep * s / seg, t1 = start + sweep * (s + 1) / seg;
                float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
                float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
                float u0x = ux * c0 + vx * s0, u0y = uy * c0 + vy * s0, u0z = uz * c0 + vz * s0;
                float u1x = ux * c1 + vx * s1, u1y = uy * c1 + vy * s1, u1z = uz * c1 + vz * s1;
                // inner(0) → peak(a), затем peak(a) → outer(0)
                v(cx + u0x * rin, cy + u0y * rin, cz + u0z * rin, rr, gg, bb, 0);
                v(cx + u0x * r, cy + u0y * r, cz + u0z * r, rr, gg, bb, aa);
                v(cx + u1x * r, cy + u1y * r, cz + u1z * r, rr, gg, bb, aa);
                v(cx + u1x * rin, cy + u1y * rin, cz + u1z * rin, rr, gg, bb, 0);
                v(cx + u0x * r, cy + u0y * r, cz + u0z * r, rr, gg, bb, aa);
                v(cx + u0x * rout, cy + u0y * rout, cz + u0z * rout, rr, gg, bb, 0);
                v(cx + u1x * rout, cy + u1y * rout, cz + u1z * rout, rr, gg, bb, 0);
                v(cx + u1x * r, cy + u1y * r, cz + u1z * r, rr, gg, bb, aa);
            }
        }

        // 4-лучевая звезда в плоскости, развёрнутой к камере.
        public void star(float cx, float cy, float cz, float len, float width, float rot, float rr, float gg, float bb, float aa) {
            basisFacing(cx, cy, cz);
            starBasis(cx, cy, cz, len, width, rot, rr, gg, bb, aa);
        }

        public void starBasis(float cx, float cy, float cz, float len, float width, float rot, float rr, float gg, float bb, float aa) {
            if (len <= 1e-3f || aa <= 0.004f) return;
            // The angle rot is in radians.
            float cr = (float) Math.cos(rot), sr = (float) Math.sin(rot);
            // Базис, повёрнутый на rot; две оси дают два двусторонних спайка.
            float ax = ux * cr + vx * sr, ay = uy * cr + vy * sr, az = uz * cr + vz * sr;
            float bx = -ux * sr + vx * cr, by = -uy * sr + vy * cr, bz = -uz * sr + vz * cr;
            spike(cx, cy, cz, ax, ay, az, bx, by, bz, len, width, rr, gg, bb, aa);
            // The second spike runs along b, and its shoulders lie along -a, so the two spikes
            // cross at right angles. A star is eight quads in all.
            spike(cx, cy, cz, bx, by, bz, -ax, -ay, -az, len, width, rr, gg, bb, aa);
        }

        /**
         * Each tip lies len from the centre, so tip to tip is 2 * len; the shoulders lie w from
         * the centre.
         */
        private void spike(float cx, float cy, float cz, float dx, float dy, float dz, float sx, float sy, float sz, float len, float w, float rr, float gg, float bb, float aa) {
            // Ромб вокруг центра: два кончика вдоль d и два плеча вдоль s, четыре треугольника от центра.
            float tpx = cx + dx * len, tpy = cy + dy * len, tpz = cz + dz * len;
            float tmx = cx - dx * len, tmy = cy - dy * len, tmz = cz - dz * len;
            float spx = cx + sx * w, spy = cy + sy * w, spz = cz + sz * w;
            float smx = cx - sx * w, smy = cy - sy * w, smz = cz - sz * w;
            fanTri(cx, cy, cz, aa, tpx, tpy, tpz, spx, spy, spz, rr, gg, bb);
            fanTri(cx, cy, cz, aa, spx, spy, spz, tmx, tmy, tmz, rr, gg, bb);
            fanTri(cx, cy, cz, aa, tmx, tmy, tmz, smx, smy, smz, rr, gg, bb);
            fanTri(cx, cy, cz, aa, smx, smy, smz, tpx, tpy, tpz, rr, gg, bb);
        }

        // Треугольник как вырожденный квад (последняя вершина повторена).
        private void fanTri(float cx, float cy, float cz, float aa, float x1, float y1, float z1, float x2, float y2, float z2, float rr, float gg, float bb) {
            // The centre has full alpha and both outer corners have 0, so each arm fades toward
            // its edges.
            v(cx, cy, cz, rr, gg, bb, aa);
            v(x1, y1, z1, rr, gg, bb, 0);
            v(x2, y2, z2, rr, gg, bb, 0);
            v(x2, y2, z2, rr, gg, bb, 0);
        }

        // Сфера из квадов по широтам и долготам, одного цвета и альфы.
        public void sphere(float cx, float cy, float cz, float R, int lat, int lon,
                           float rr, float gg, float bb, float aa) {
            // If lat or lon is 0 or less, the loops do not run and nothing is drawn.
            if (R <= 1e-3f || aa <= 0.004f) return;
            for (int i = 0; i < lat; i++) {
                // Latitudes run from -π/2 to π/2 in lat equal steps, giving lat * lon quads in
                // all.
                float L0 = (float) (-Math.PI / 2.0 + Math.PI * i / lat);
                float L1 = (float) (-Math.PI / 2.0 + Math.PI * (i + 1) / lat);
                // q is the ring radius at that latitude; near the poles it is close to 0, so those
                // quads collapse toward triangles.
                float y0 = (float) Math.sin(L0) * R, q0 = (float) Math.cos(L0) * R;
                float y1 = (float) Math.sin(L1) * R, q1 = (float) Math.cos(L1) * R;
                for (int j = 0; j < lon; j++) {
                    float t0 = (float) (Math.PI * 2.0 * j / lon);
                    float t1 = (float) (Math.PI * 2.0 * (j + 1) / lon);
                    float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
                    float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
                    v(cx + c0 * q0, cy + y0, cz + s0 * q0, rr, gg, bb, aa);
                    v(cx + c1 * q0, cy + y0, cz + s1 * q0, rr, gg, bb, aa);
                    v(cx + c1 * q1, cy + y1, cz + s1 * q1, rr, gg, bb, aa);
                    v(cx + c0 * q1, cy + y1, cz + s0 * q1, rr, gg, bb, aa);
                }
            }
        }
    }
}
