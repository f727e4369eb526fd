package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.SoulFxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Animated FX for {@link SoulFxEntity}, one drawing routine per mode.
 *   MODE 0 SEAL  — ground circle with ticks, hexagram, glyph nodes, a rim curtain
 *                  and rising wisps, assembled over the entity's progress.
 *   MODE 1 RIFT  — vertical lens plane(s) opening after a telegraph, with ground
 *                  fissures, a shock ring and an ember burst.
 *   MODE 3 TRAIL — dash ribbon, streak and two crossed lens planes.
 *   other        — RING: expanding ground ring with a curtain of licks.
 *
 * Pure VertexConsumer quads rendered at the entity's position, rotated by its yaw.
 */
public class SoulFxRenderer extends EntityRenderer<SoulFxEntity> {

  private static final ResourceLocation WHITE_TEX =
      new ResourceLocation("jujutsu_origins", "textures/common/white.png");
  /** Self-lit parts. */
  private static final RenderType LIGHT = RenderType.m_234338_(WHITE_TEX);
  /** Ground plane of the rift, as a fraction of its half-height below the origin. */
  private static final float GROUND_FRAC = 0.55F;

  public SoulFxRenderer(EntityRendererProvider.Context ctx) {
    super(ctx);
    // No shadow.
    f_114477_ = 0.0F;
  }

  /** Cull against the entity's culling box; fall back to the default check on failure. */
  @Override
  public boolean m_5523_(SoulFxEntity entity, Frustum frustum, double camX, double camY, double camZ) {
    try {
      return frustum.m_113029_(entity.m_6921_());
    } catch (Exception e) {
      return super.m_5523_(entity, frustum, camX, camY, camZ);
    }
  }

  @Override
  public void m_7392_(SoulFxEntity e, float yaw, float pt, PoseStack ps,
      MultiBufferSource buf, int light) {
    float age = e.f_19797_ + pt;
    // Clamped to at least 1 so the age / life divisions in ring and trail never divide by zero.
    int life = Math.max(1, e.getLifetime());
    int mode = e.getMode();
    // Mode 0 ignores the lifetime and stays drawn; seal hides itself only through its progress
    // fade.
    if (mode != 0 && age >= life) return; // past lifetime — seals persist
    // Every mode reads pal[0], pal[1] and pal[2]; seal names them deep, hot and gold.
    float[][] pal = SoulFxDraw.pal(e.getPalette());

    // Yaw-only rotation.
    ps.m_85836_();
    ps.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));
    Matrix4f m = ps.m_85850_().m_252922_();
    VertexConsumer c = buf.m_6299_(LIGHT);

    switch (mode) {
      case 0 -> seal(c, m, e, age, pal);
      case 1 -> rift(c, m, e, age, life, pal);
      case 3 -> trail(c, m, e, age, life, pal);
      default -> ring(c, m, e, age, life, pal);
    }

    ps.m_85849_();
    super.m_7392_(e, yaw, pt, ps, buf, light);
  }

  // ----------------------------------------------------------------------------------
  // SEAL — circle assembled over `progress` (0→1), fading out past 1
  // ----------------------------------------------------------------------------------
  private static void seal(VertexConsumer c, Matrix4f m, SoulFxEntity e, float age, float[][] pal) {
    // Floored at 0.05 so a zero or negative progress still draws a small seal with a few ticks
    // lit.
    float prog = Math.max(0.05F, e.getProgress());
    float R = e.getSize();                       // max radius
    float grow = prog < 1f ? SoulFxDraw.easeOut(prog) : 1f;
    // Fade is linear from 1 at progress 1 to 0 at 1.15; e.g. progress 1.075 gives (1.15 - 1.075) /
    // 0.15 = 0.5.
    float fade = prog <= 1f ? 1f : Math.max(0f, (1.15f - prog) / 0.15f); // dissolve once progress passes 1
    if (fade <= 0.01f) return;

    float pop = SoulFxDraw.easeOut(age / 6f);    // pop-in over the first ticks
    // Radius runs from 0.30R at grow 0 to the full R at grow 1, scaled by the pop-in.
    float r0 = R * (0.30f + 0.70f * grow) * pop;
    if (prog >= 1f) r0 *= 1f + 0.025f * (float) Math.sin(age * 0.9f); // gentle breathing when complete
    if (r0 <= 0.1f) return;

    float rot = age * 0.05f;                     // major rings rotate slowly
    float af = fade * (0.6f + 0.4f * grow);
    float[] deep = pal[0], hot = pal[1], gold = pal[2];
    float y = 0.03f;

    // --- ground plate: glow disc + rim rings ---
    SoulFxDraw.discFlat(c, m, y, r0 * 1.08f, 40, gold, 0.04f * af, 0.26f * af);
    SoulFxDraw.ringFlat(c, m, y, r0 * 1.00f, r0 * 1.07f, 0, SoulFxDraw.TAU, 72, gold, 0.45f * af, 0f);
    SoulFxDraw.ringFlat(c, m, y, r0 * 0.90f, r0 * 0.97f, 0, SoulFxDraw.TAU, 72, gold, 0f, 0.25f * af);

    // outer ritual ring (double line)
    SoulFxDraw.ringFlat(c, m, y + 0.004f, r0 * 0.965f, r0, 0, SoulFxDraw.TAU, 72, SoulFxDraw.WHITE, 0.95f * af, 0.95f * af);
    SoulFxDraw.ringFlat(c, m, y + 0.004f, r0 * 0.858f, r0 * 0.867f, 0, SoulFxDraw.TAU, 64, deep, 0.9f * af, 0.9f * af);
    // outer station ticks — they light up one by one as progress grows
    int nSt = 36;
    // Ticks with index below this are lit; e.g. progress 0.5 lights ticks 0 to 17 of 36.
    float filled = nSt * Math.min(1f, prog);
    for (int i = 0; i < nSt; i++) {
      float a = rot + SoulFxDraw.TAU * i / nSt;
      float cs = (float) Math.cos(a), sn = (float) Math.sin(a);
      // Every third tick is long, giving 12 long and 24 short ticks.
      boolean lit = i < filled, big = i % 3 == 0;
      float r1S = r0 * (big ? 0.875f : 0.895f), r2S = r0 * (big ? 0.955f : 0.935f);
      float[] col = lit ? hot : deep;
      float ta = lit ? 0.95f * af : 0.2f * af;
      SoulFxDraw.lineFlat(c, m, y + 0.006f, cs * r1S, sn * r1S, cs * r2S, sn * r2S, r0 * 0.010f, col, ta, ta);
    }
    // two stroked triangles forming a counter-rotating hexagram
    float rot2 = -rot * 1.5f, rr = r0 * 0.80f;
    for (int tri = 0; tri < 2; tri++) {
      for (int k = 0; k < 3; k++) {
        // The tri * 0.5 / 3 term turns the second triangle by a sixth of a turn (60°), so its
        // corners fall between the first triangle's corners.
        float a0 = rot2 + SoulFxDraw.TAU * (tri * 0.5f / 3 + k / 3f);
        float a1 = rot2 + SoulFxDraw.TAU * (tri * 0.5f / 3 + (k + 1) / 3f);
        float x0 = (float) Math.cos(a0) * rr, z0 = (float) Math.sin(a0) * rr;
        float x1 = (float) Math.cos(a1) * rr, z1 = (float) Math.sin(a1) * rr;
        SoulFxDraw.lineFlat(c, m, y + 0.008f, x0, z0, x1, z1, r0 * 0.030f, gold, 0.28f * af, 0.28f * af);
        SoulFxDraw.lineFlat(c, m, y + 0.010f, x0, z0, x1, z1, r0 * 0.011f, hot, 0.95f * af, 0.95f * af); // hair-line core
      }
    }
    // inner enclosing ring
    SoulFxDraw.ringFlat(c, m, y + 0.006f, r0 * 0.515f, r0 * 0.525f, 0, SoulFxDraw.TAU, 56, deep, 0.75f * af, 0.75f * af);
    // eight diamond glyph nodes on a rotating ring
    float node = r0 * 0.085f;
    for (int i = 0; i < 8; i++) {
      float a = rot * 2.2f + SoulFxDraw.TAU * i / 8f;
      float nx = (float) Math.cos(a) * r0 * 0.64f, nz = (float) Math.sin(a) * r0 * 0.64f;
      SoulFxDraw.diamondFlat(c, m, y + 0.012f, nx, nz, node, gold, 0.30f * af);
      SoulFxDraw.diamondFlat(c, m, y + 0.014f, nx, nz, r0 * 0.05f, hot, 0.95f * af);
    }

    // --- center seal: soft glow + hot core ---
    float cr = r0 * 0.16f * (0.7f + 0.3f * grow);
    SoulFxDraw.discFlat(c, m, y + 0.016f, cr * 2.4f, 24, gold, 0.30f * af, 0f);
    SoulFxDraw.discFlat(c, m, y + 0.018f, cr * 1.0f, 20, hot, 0.85f * af, 0.85f * af);
    SoulFxDraw.discFlat(c, m, y + 0.020f, cr * 0.45f, 14, SoulFxDraw.WHITE, 1f * af, 1f * af);

    // === THE SHELL: segmented curtain around the rim ===
    float dome = (0.5f + 1.6f * grow) * (R / 2.4f);
    int nRib = 36;
    for (int i = 0; i < nRib; i++) {
      float a0 = SoulFxDraw.TAU * i / nRib, a1 = SoulFxDraw.TAU * (i + 1) / nRib;
      float flick = 0.5f + 0.5f * (float) Math.sin(age * 0.25f + i * 1.9f); // subtle living pulse
      // Multiplied by grow, so the curtain is invisible until the seal starts growing.
      float ab = (0.30f + 0.35f * flick) * af * grow;
      float hA = dome * (0.75f + 0.25f * flick);
      SoulFxDraw.curtain(c, m, gold, (float) Math.cos(a0) * r0, (float) Math.sin(a0) * r0,
          (float) Math.cos(a1) * r0, (float) Math.sin(a1) * r0, y, y + hA, ab, 0f);
    }
    // === sparse rising wisps ===
    int nWisp = 12;
    for (int i = 0; i < nWisp; i++) {
      float s1 = SoulFxDraw.hash(i * 1.7f + 0.3f), s2 = SoulFxDraw.hash(i * 3.3f + 1.1f);
      float phase = (age * (0.018f + 0.020f * s2) + s1) % 1f;
      float ang = s1 * SoulFxDraw.TAU + rot * 0.5f;
      float cy = y + phase * dome * 1.1f;
      float br = r0 * (0.18f + 0.72f * s2);
      // sin(π·phase) is zero at both ends of the cycle, so a wisp fades out before its phase wraps
      // back to the bottom.
      float wa = (float) Math.sin(Math.PI * phase) * 0.85f * af * grow;
      SoulFxDraw.wisp(c, m, hot, (float) Math.cos(ang) * br, cy, (float) Math.sin(ang) * br,
          r0 * 0.018f, 0.5f + r0 * 0.25f * s2, wa);
    }
  }

  // ----------------------------------------------------------------------------------
  // RIFT — vertical lens plane; `aux` > 0.5 crosses two planes at ±aux degrees
  // ----------------------------------------------------------------------------------
  private static void rift(VertexConsumer c, Matrix4f m, SoulFxEntity e, float age, int life, float[][] pal) {
    float h = e.getSize();                       // vertical half-height of the plane
    int delay = e.getDelay();                    // telegraph duration in ticks
    float crossDeg = e.getAux();
    // Above 0.5 degrees two planes are drawn at +aux and -aux; otherwise a single plane at yaw 0.
    float[] yaws = crossDeg > 0.5f
        ? new float[] { (float) Math.toRadians(crossDeg), (float) -Math.toRadians(crossDeg) }
        : new float[] { 0f };
    // The 0.035 floor governs until h exceeds about 2.7, where h * 0.013 takes over.
    float edgeW = Math.max(0.035f, h * 0.013f);
    float groundY = -h * GROUND_FRAC;

    // --- telegraph before the rift opens ---
    if (age < delay) {
      // age is below delay here, so delay is positive and this division is defined; a delay of
      // zero skips the telegraph.
      float u = age / delay;
      riftTelegraph(c, m, h, u, yaws, groundY, edgeW, pal);
      return;
    }

    // At least 1, so p stays finite even when the delay is as long as the lifetime.
    float life2 = Math.max(1f, life - delay);
    float p = (age - delay) / life2;             // 0 open → 1 dispel
    float fade = p < 0.85f ? 1f : Math.max(0f, (1f - p) / 0.15f);
    // the aperture snaps open, holds while widening slightly, then closes.
    float maxW = h * 0.10f;
    // The three pieces meet: the hold ends at 1.08 and the close starts at 1.08, then falls to 0
    // at p = 1.
    float open;
    if (p < 0.12f) {
      open = SoulFxDraw.easeOut(p / 0.12f);
    } else if (p < 0.62f) {
      open = 1f + 0.08f * ((p - 0.12f) / 0.50f);
    } else {
      float t = (p - 0.62f) / 0.38f;
      open = Math.max(0f, 1.08f * (1f - t * t));
    }
    float w = maxW * open;

    // brief flash disc behind the plane while it opens
    if (p < 0.22f) {
      float fd = 1f - (p / 0.22f);
      SoulFxDraw.discVert(c, m, -0.05f, h * 0.9f * (0.4f + 0.6f * SoulFxDraw.easeOut(p / 0.22f)),
          36, pal[1], 0.55f * fd, 0f);
    }

    // Loops layer by layer, drawing each layer for every plane before moving to the next layer.
    for (int layer = 0; layer < 4; layer++) {
      for (float yw : yaws) {
        SoulFxDraw.lens(c, m, layer, h, w, yw, 0, 0, fade, pal, edgeW);
      }
    }

    if (p < 0.4f) {
      float sf = p / 0.4f;
      float rr = h * (0.3f + 1.2f * SoulFxDraw.easeOut(sf));
      // The 0.04 floor keeps the ring a visible width when sf reaches 1.
      float th = h * 0.06f * (1f - sf) + 0.04f;
      SoulFxDraw.ringVert(c, m, 0.02f, rr - th, rr, 48, SoulFxDraw.WHITE, 0f, 0.9f * (1f - sf));
      SoulFxDraw.ringVert(c, m, 0.02f, rr, rr + th * 2.2f, 48, pal[2], 0.5f * (1f - sf), 0f);
    }

    riftGround(c, m, h, p, groundY, fade, pal);

    // --- ember burst thrown outward and falling back ---
    int nEmber = 26;
    for (int i = 0; i < nEmber; i++) {
      float s1 = SoulFxDraw.hash(i * 1.31f + 2.7f), s2 = SoulFxDraw.hash(i * 2.17f + 9.1f),
            s3 = SoulFxDraw.hash(i * 4.03f + 5.3f);
      float ang = s1 * SoulFxDraw.TAU;
      float sx = (float) Math.cos(ang) * (0.6f + s2), sy = Math.abs((float) Math.sin(ang)) * (0.9f + s1) + 0.3f, sz = (s3 - 0.5f) * 1.4f;
      // The ease argument reaches 1 at p = 0.8.
      float spd = h * 0.9f * SoulFxDraw.easeOut(p * 1.25f);
      // The p² term pulls embers down over time; at p = 1 they have dropped 0.5h.
      float x = sx * spd, y = (s1 - 0.5f) * h * 0.9f + sy * spd - p * p * h * 0.5f, z = sz * spd;
      float a = (1f - p) * fade;
      SoulFxDraw.shard(c, m, (i % 2 == 0) ? SoulFxDraw.WHITE : pal[2], x, y, z, (0.08f + 0.18f * s2) * (0.6f + h * 0.05f), a);
    }
  }

  /** Pre-cast telegraph: thin lens shimmer, contracting ring, ground ring and converging motes. */
  private static void riftTelegraph(VertexConsumer c, Matrix4f m, float h, float u,
      float[] yaws, float groundY, float edgeW, float[][] pal) {
    float e = SoulFxDraw.easeOut(u);
    // thin lens shimmer
    for (int layer = 0; layer < 4; layer += 3) {
      for (float yw : yaws) SoulFxDraw.lens(c, m, layer, h * e, 0.02f + 0.05f * u, yw, 0, 0, 0.35f + 0.65f * u, pal, edgeW * 0.6f);
    }
    // ring contracting inward
    float rr = h * (1.5f - 0.9f * e), th = h * 0.02f + 0.03f;
    SoulFxDraw.ringVert(c, m, 0f, rr - th, rr, 56, SoulFxDraw.WHITE, 0.8f * u, 0.8f * u);
    SoulFxDraw.ringVert(c, m, 0f, rr, rr + th * 3f, 56, pal[2], 0.4f * u, 0f);
    // grounding ring under the feet
    float gr = h * 1.8f * (1f - e) + h * 0.3f;
    SoulFxDraw.ringFlat(c, m, groundY + 0.04f, gr - th, gr, 0, SoulFxDraw.TAU, 64, pal[1], 0f, 0.6f * u);
    SoulFxDraw.ringFlat(c, m, groundY + 0.04f, gr, gr + th * 3f, 0, SoulFxDraw.TAU, 64, pal[2], 0.35f * u, 0f);
    // converging motes
    for (int i = 0; i < 14; i++) {
      float s1 = SoulFxDraw.hash(i * 1.9f + 0.7f), s2 = SoulFxDraw.hash(i * 3.7f + 2.2f);
      float ang = s1 * SoulFxDraw.TAU;
      float rr2 = (1f - e) * h * 1.2f + h * 0.05f;
      SoulFxDraw.wisp(c, m, pal[1], (float) Math.cos(ang) * rr2, (float) Math.sin(ang) * rr2,
          (s2 - 0.5f) * rr2, 0.05f, 0.5f + s2 * 0.5f, 0.85f * u);
    }
  }

  /** Ground work for the rift: radial fissures racing outward, then a ring impression. */
  private static void riftGround(VertexConsumer c, Matrix4f m, float h, float p,
      float groundY, float fadeAll, float[][] pal) {
    // Fissures hold full strength until p = 0.6, then fade linearly to 0 at p = 1, on top of the
    // overall fade.
    float fa = fadeAll * (p < 0.6f ? 1f : Math.max(0f, 1f - (p - 0.6f) / 0.4f));
    float y = groundY + 0.05f;
    // radial fissures from the center outward
    float len = h * 1.5f * SoulFxDraw.easeOut(p / 0.3f);
    int nFis = 10;
    for (int k = 0; k < nFis; k++) {
      // Ten evenly spaced directions 36° apart, each shifted by a per-index jitter scaled by 0.4
      // radians.
      float base = SoulFxDraw.TAU * k / nFis + (SoulFxDraw.hash(k * 5.7f) - 0.5f) * 0.4f;
      // zigzag segments
      int segs = 6;
      // Each segment starts where the previous one ended, so the fissure is one connected zigzag
      // from the centre.
      float px = 0, pz = 0;
      for (int s = 1; s <= segs; s++) {
        float d = len * s / segs;
        float off = (SoulFxDraw.hash(k * 7.3f + s * 1.3f) - 0.5f) * len * 0.07f;
        // Rotates the point (distance, sideways offset) by the base angle, so the offset stays
        // perpendicular to the fissure.
        float nx = (float) Math.cos(base) * d - (float) Math.sin(base) * off;
        float nz = (float) Math.sin(base) * d + (float) Math.cos(base) * off;
        // Falls from 1 on the first segment to 2/7 on the sixth; the divisor segs + 1 keeps it
        // from reaching 0.
        float taper = 1f - (s - 1) / (float) (segs + 1);
        float wdt = 0.28f * taper + 0.04f;
        SoulFxDraw.lineFlat(c, m, y, px, pz, nx, nz, wdt, pal[2], 0.35f * fa, 0.35f * fa);
        SoulFxDraw.lineFlat(c, m, y + 0.010f, px, pz, nx, nz, 0.07f * taper + 0.015f,
            SoulFxDraw.WHITE, 0.95f * fa, 0.85f * fa); // hot fracture core
        px = nx;
        pz = nz;
      }
    }
    // ring impression expanding beyond
    if (p < 0.32f) {
      float sf = p / 0.32f;
      float rr = h * 1.7f * SoulFxDraw.easeOut(sf);
      float th = h * 0.10f * (1f - sf) + 0.05f;
      SoulFxDraw.ringFlat(c, m, y + 0.02f, rr - th, rr, 0, SoulFxDraw.TAU, 72, SoulFxDraw.WHITE, 0f, 0.9f * (1f - sf));
      SoulFxDraw.ringFlat(c, m, y + 0.02f, rr, rr + th * 2.5f, 0, SoulFxDraw.TAU, 72, pal[2], 0.5f * (1f - sf), 0f);
    }
  }

  // ----------------------------------------------------------------------------------
  // RING — expanding ring sheet
  // ----------------------------------------------------------------------------------
  private static void ring(VertexConsumer c, Matrix4f m, SoulFxEntity e, float age, int life, float[][] pal) {
    // The caller returns once age reaches life in this mode, so u stays below 1 and the alpha
    // stays positive.
    float u = age / life;
    float rMax = e.getSize();
    float r = rMax * SoulFxDraw.easeOut(u);
    // The 0.05 floor keeps some thickness at the end of the life.
    float th = rMax * 0.12f * (1f - u) + 0.05f;
    float a = 1f - u;
    float y = 0.06f;

    SoulFxDraw.ringFlat(c, m, y, r - th, r, 0, SoulFxDraw.TAU, 64, SoulFxDraw.WHITE, 0f, 0.95f * a);
    SoulFxDraw.ringFlat(c, m, y, r, r + th * 2.4f, 0, SoulFxDraw.TAU, 64, pal[2], 0.55f * a, 0f);
    // faint expanding ground scorch within the ring
    SoulFxDraw.discFlat(c, m, y - 0.01f, r, 40, pal[0], 0f, 0.14f * a);

    // rising licks along the ring edge
    int n = 40;
    // E.g. rMax = 4 gives 1.6 at the start and 0.8 at the end, before the per-lick flicker.
    float ch = (0.6f + rMax * 0.25f) * (1f - u * 0.5f);
    for (int i = 0; i < n; i++) {
      float a0 = SoulFxDraw.TAU * i / n, a1 = SoulFxDraw.TAU * (i + 1) / n;
      float f = 0.6f + 0.4f * (float) Math.sin(age * 0.5f + i * 2.3f);
      SoulFxDraw.curtain(c, m, pal[1], (float) Math.cos(a0) * r, (float) Math.sin(a0) * r,
          (float) Math.cos(a1) * r, (float) Math.sin(a1) * r, y, y + ch * f, 0.55f * a, 0f);
    }
  }

  // ----------------------------------------------------------------------------------
  // TRAIL — dash ribbon
  // ----------------------------------------------------------------------------------
  private static void trail(VertexConsumer c, Matrix4f m, SoulFxEntity e, float age, int life, float[][] pal) {
    float u = age / life;                        // 0 → 1 over the lifetime
    // E.g. halfway through the life, 0.5^1.6 ≈ 0.33.
    float a = (float) Math.pow(1f - u, 1.6);     // fades faster toward the end
    float len = e.getSize();                     // trail length
    float hh = 1.9f;                             // ribbon height

    // soft underglow ribbon
    SoulFxDraw.q(c, m, pal[2], 0, 0.9f, -len, 0, 0, 1f, -len, 0, 0,
        hh * 0.98f, 0f, 0.65f * a, 0f, 0f, 0f, 0.65f * a);
    // ribbon core
    SoulFxDraw.q(c, m, pal[1], 0, 0.93f, -len * 0.8f, 0, 0, 0.97f, -len * 0.8f, 0, 0,
        hh * 0.8f, 0f, 0.85f * a, 0f, hh * 0.15f, 0f, 0.85f * a);
    // horizontal streak fanning out toward the caster
    float sW = 0.55f * (1f - u * 0.5f);
    SoulFxDraw.q(c, m, pal[2], -0.02f, 0.95f, -len, 0, 0.02f, 0.95f, -len, 0, sW, 0.95f, 0f, 0.65f * a, -sW, 0.95f, 0f, 0.65f * a);

    // crossed energy blades: a lens plane in the dash direction + one perpendicular
    float gw = 0.36f * (1f - u * 0.6f); // blade width, narrowing over the lifetime
    float edge = 0.035f;
    for (int layer = 0; layer < 4; layer++) SoulFxDraw.lens(c, m, layer, 0.95f, gw, 0, 0.95f, 0, a, pal, edge);
    // rotateY changes the matrix it is called on, so a copy is rotated to leave m intact; the
    // quarter turn makes the second blade perpendicular to the first.
    Matrix4f m2 = new Matrix4f(m).rotateY((float) Math.PI / 2f);
    for (int layer = 0; layer < 4; layer++) SoulFxDraw.lens(c, m2, layer, 0.95f, gw, 0, 0.95f, 0, a, pal, edge);
  }

  @Override
  public ResourceLocation m_5478_(SoulFxEntity entity) {
    return WHITE_TEX;
  }
}
