package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.TechniqueWheelSelectMessage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * The Technique Wheel screen: a pie menu. Each technique owns one ring
 * sector between the inner and outer radius, all sectors sharing the full
 * circle.
 *
 * The technique list and its slots come from {@link TechniqueWheelSlots}.
 * Left-click a slice or press 1-9 to select; the choice is sent to the
 * server and the screen closes.
 */
public class TechniqueWheelScreen extends Screen {

    // ---- Layout ------------------------------------------------------------
    private static final float INNER_RADIUS = 62f;   // hole radius
    private static final float OUTER_RADIUS = 118f;  // ring outer edge
    private static final float HOVER_PAD = 8f;       // extra hover tolerance beyond the ring

    // ---- Palette: gradient background ------------------------------------
    private static final int BG_TOP = 0xFF14101A;
    private static final int BG_BOTTOM = 0xFF0B0B12;

    // Frame around the hovered sector.
    private static final int FRAME_COLOR = 0xFFFFFFFF;

    private static final int CURRENT_COLOR = 0xFF55FF55; // text colour for the current technique
    private static final int TITLE_COLOR = 0xFFE9D5FF;
    private static final int SUB_COLOR = 0xFF9D7BBF;

    // name -> accent color, stable per name.
    // Per-technique identity color from a hash of the *plain* name, so
    // embedded §-codes in localized names don't change the colour.
    static int techColor(String name) {
        String plain = stripCodes(name);
        // Masking the sign bit keeps the hash non-negative, so the hue is always 0..359. Math.abs
        // would stay negative for Integer.MIN_VALUE.
        int hue = (plain.hashCode() & 0x7fffffff) % 360;
        // Saturation and brightness are fixed, so only the hue varies from one technique to
        // another.
        return Color.HSBtoRGB(hue / 360f, 0.78f, 0.98f) | 0xFF000000;
    }

    // Dark tone of the technique color (channels scaled to 30%, partly
    // transparent) used as the sector fill.
    static int techDark(String name) {
        int c = techColor(name);
        // Each channel is scaled to 30%, so a channel of 200 becomes 60. The 0xCC alpha makes the
        // fill about 80% opaque.
        int r = (int) (((c >> 16) & 0xff) * 0.30f);
        int g = (int) (((c >> 8) & 0xff) * 0.30f);
        int b = (int) ((c & 0xff) * 0.30f);
        return 0xCC000000 | (r << 16) | (g << 8) | b;
    }

    // Light tone: technique color blended 45% toward white, for the hover
    // gradient's outer edge.
    static int techLight(String name) {
        int c = techColor(name);
        // Each channel moves 45% of the way to 255. For example, 100 becomes 100 + (int)(155 *
        // 0.45) = 169. A channel of 255 stays 255, so no channel can overflow its byte.
        int r = ((c >> 16) & 0xff) + (int) ((255 - ((c >> 16) & 0xff)) * 0.45f);
        int g = ((c >> 8) & 0xff) + (int) ((255 - ((c >> 8) & 0xff)) * 0.45f);
        int b = (c & 0xff) + (int) ((255 - (c & 0xff)) * 0.45f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // Strip §-style formatting codes so an embedded color (e.g. "§c") doesn't
    // read as a technique's identity.
    static String stripCodes(String name) {
        if (name == null) return "";
        // Matching is case-insensitive, so §C and §c are both removed. A § followed by any other
        // character is kept. Null becomes an empty string, so techColor never throws on null.
        return name.replaceAll("(?i)§[0-9a-fk-or]", "");
    }

    private int centerX, centerY;
    /**
     * This is an index into slots, not a slot number. -1 means nothing is hovered.
     */
    private int hovered = -1;

    private List<TechniqueWheelSlots.Slot> slots = new ArrayList<>();
    /**
     * This is a slot number compared against Slot.number(), not an index. -1 when unknown.
     */
    private int current = -1;

    public TechniqueWheelScreen() {
        super(Component.m_237113_("Technique Wheel"));
    }

    @Override
    protected void m_7856_() {
        // The centre is cached here, and both drawing and hit-testing read these fields.
        centerX = this.f_96543_ / 2;
        centerY = this.f_96544_ / 2;
        // Clearing this stops an index from the previous slot list surviving into the new one.
        hovered = -1;

        try {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                slots = TechniqueWheelSlots.enumerate(player.m_9236_(), player);
                current = TechniqueWheelSlots.currentSlot(player);
            }
        } catch (Exception e) {
            // Any failure leaves an empty wheel instead of blocking the screen. current keeps
            // whatever value it already had.
            slots = new ArrayList<>();
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // ---- Geometry ----------------------------------------------------------
    // Slice i runs from start + i*step to start + (i+1)*step, in degrees
    // (screen y grows downward, so sin > 0 is downward on screen).
    private float step() {
        // Math.max avoids dividing by zero when slots is empty. The loops draw nothing in that
        // case.
        return 360f / Math.max(1, slots.size());
    }

    // Start angle of slice 0, centered on the top of the screen (-90°).
    private float startAngle() {
        // With 4 slots, step is 90, so slice 0 spans -135° to -45° and is centred straight up.
        return -90f - step() / 2f;
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mx, int my, float partialTicks) {
        // Refreshed every frame, so the sectors, centre panel and number colours all agree on one
        // hovered index.
        hovered = computeHovered(mx, my);

        // ---- Full-screen vertical gradient backdrop ----------------------
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, BG_TOP, BG_BOTTOM);
        // Darken toward the top and bottom edges.
        int vignette = 0x66000000;
        // One gradient darkens the top and the other darkens the bottom. They overlap to form the
        // vignette.
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, vignette, 0x00000000);
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x00000000, vignette);

        // ---- The wheel: one ring sector per technique ---------------------
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the sectors draw whatever their vertex winding. The finally block
        // restores this state even if a draw throws.
        RenderSystem.disableCull();

        try {
            float start = startAngle();
            for (int i = 0; i < slots.size(); i++) {
                float s = start + i * step();
                float e = s + step();
                boolean hover = (i == hovered);
                // Compares slot numbers rather than indexes, because hidden or gated slots leave
                // gaps in the numbering.
                boolean isCurrent = slots.get(i).number() == current;
                String sectorName = slots.get(i).name();
                int accent = techColor(sectorName);

                // Per-technique fill in the dark tone.
                drawSector(graphics, centerX, centerY, INNER_RADIUS, OUTER_RADIUS, s, e,
                        techDark(sectorName));

                // Thin black frame on every sector.
                drawArc(graphics, centerX, centerY, INNER_RADIUS, s, e, 0xFF000000, 1);
                drawArc(graphics, centerX, centerY, OUTER_RADIUS, s, e, 0xFF000000, 1);

                // The gradient is drawn over the dark fill and the white frame over the black one.
                // A hovered current slot gets only the hover styling and no rim arc.
                if (hover) {
                    drawGradientSector(graphics, centerX, centerY, INNER_RADIUS, OUTER_RADIUS, s, e,
                            accent, techLight(sectorName));
                    // White frame on the hovered sector only.
                    drawArc(graphics, centerX, centerY, INNER_RADIUS, s, e, FRAME_COLOR, 2);
                    drawArc(graphics, centerX, centerY, OUTER_RADIUS, s, e, FRAME_COLOR, 2);

                } else if (isCurrent) {
                    // Accent-colored arc hugging the outer rim.
                    drawArc(graphics, centerX, centerY, OUTER_RADIUS - 2, s + 2, e - 2, accent, 3);
                }
            }

            // Full rings along the inner and outer edges.
            drawArc(graphics, centerX, centerY, INNER_RADIUS, 0, 360, 0xFF7B2FF7, 2);
            // Drawn after every sector so these rings sit on top of the per-sector frames.
            drawArc(graphics, centerX, centerY, OUTER_RADIUS, 0, 360, 0xFF7B2FF7, 2);
        } finally {
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }

        // ---- Centre panel ------------------------------------------------
        drawCenter(graphics);

        // ---- Technique numbers at each slice's midpoint --------------------
        float start = startAngle();
        // Labels stop at 9 to match the 1-9 keys. Any further slices get no number.
        for (int i = 0; i < slots.size() && i < 9; i++) {
            float mid = (float) Math.toRadians(start + (i + 0.5f) * step());
            // Labels sit at radius 62 + 44 = 106, which is inside the 118 outer edge.
            int lx = centerX + (int) (Math.cos(mid) * (INNER_RADIUS + 44));
            int ly = centerY + (int) (Math.sin(mid) * (INNER_RADIUS + 44));
            // Every technique-number tick gets its own colour, same as its slice.
            graphics.m_280137_(this.f_96547_, String.valueOf(i + 1), lx, ly - 4,
                    i == hovered ? 0xFFFFFF : techColor(slots.get(i).name()));
        }

        if (slots.isEmpty()) {
            graphics.m_280137_(this.f_96547_, "No techniques available", centerX,
                    centerY + (int) OUTER_RADIUS + 18, 0xFF7777);
            graphics.m_280137_(this.f_96547_, "Select a character first", centerX,
                    centerY + (int) OUTER_RADIUS + 30, 0xFF555555);
        } else {
            graphics.m_280137_(this.f_96547_,
                    "[B] / Esc to close  —  click or 1-9 to select", centerX,
                    centerY + (int) OUTER_RADIUS + 18, 0xFF666677);
        }

        // Called last, so anything super draws appears above the wheel.
        super.m_88315_(graphics, mx, my, partialTicks);
    }

    // ---- Center (the hole) -------------------------------------------------
    private void drawCenter(GuiGraphics graphics) {
        int cx = centerX, cy = centerY;
        // Filled disc behind the centre text, drawn one row at a time.
        int r = 46;
        // The disc is drawn one row at a time, with half-width sqrt(r² - y²). Row 0 is 46 wide on
        // each side, and rows ±46 are a single pixel. The +1 makes the right edge inclusive.
        for (int y = -r; y <= r; y++) {
            int xLimit = (int) Math.sqrt(r * r - y * y);
            graphics.m_280509_(cx - xLimit, cy + y, cx + xLimit + 1, cy + y + 1, 0xDD0E0E16);
        }

        // Border ring for the center panel.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        try {
            drawArc(graphics, cx, cy, r, 0, 360, centerRingColor(), 2);
        } finally {
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }

        // Bounds-checked because hovered is -1 whenever the cursor is off the ring.
        if (hovered >= 0 && hovered < slots.size()) {
            TechniqueWheelSlots.Slot slot = slots.get(hovered);
            graphics.m_280137_(this.f_96547_, trimName(slot.name()), cx, cy - 12, techColor(slot.name()));
            // Marked CURRENT by slot number, the same test the sector loop uses.
            String sub = "Slot " + slot.number() + (slot.number() == current ? "  — CURRENT" : "");
            graphics.m_280137_(this.f_96547_, sub, cx, cy + 4,
                    slot.number() == current ? CURRENT_COLOR : SUB_COLOR);
            graphics.m_280137_(this.f_96547_, "click to select", cx, cy + 20, 0x88666677);
        } else if (!slots.isEmpty()) {
            String cur = currentName();
            graphics.m_280137_(this.f_96547_, trimName(cur), cx, cy - 12, TITLE_COLOR);
            graphics.m_280137_(this.f_96547_, "hover a sector", cx, cy + 6, SUB_COLOR);
        } else {
            graphics.m_280137_(this.f_96547_, "Techniques", cx, cy - 6, TITLE_COLOR);
        }
    }

    private String currentName() {
        for (TechniqueWheelSlots.Slot slot : slots) {
            if (slot.number() == current) return slot.name();
        }
        // Shown when current is -1 or names a slot missing from the list.
        return "—";
    }

    // Center border ring takes on the hovered technique's color, else the
    // current technique's, else a default violet.
    private int centerRingColor() {
        if (hovered >= 0 && hovered < slots.size()) {
            return techColor(slots.get(hovered).name());
        }
        for (TechniqueWheelSlots.Slot slot : slots) {
            if (slot.number() == current) return techColor(slot.name());
        }
        return 0xFFB266FF;
    }

    private String trimName(String name) {
        if (name == null) return "";
        String plain = name.replaceAll("(?i)§[0-9a-fk-or]", "");
        // Width is measured on the plain text. A name that fits keeps its § codes, but a trimmed
        // name is rebuilt from the plain text and loses them.
        if (this.f_96547_.m_92895_(plain) <= 88) return name;
        // Drops one character at a time until plain plus "..." fits in 88 pixels, or only one
        // character is left.
        while (plain.length() > 1 && this.f_96547_.m_92895_(plain + "...") > 88) {
            plain = plain.substring(0, plain.length() - 1);
        }
        return plain + "...";
    }

    // ---- Triangle-strip primitives ----------------------------------------
    // Angles in degrees (sin > 0 is downward on screen).
    private void drawSector(GuiGraphics graphics, float cx, float cy, float rIn, float rOut,
                            float startDeg, float endDeg, int color) {
        Matrix4f m = graphics.m_280168_().m_85850_().m_252922_();
        float a = ((color >> 24) & 0xFF) / 255f;
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        // The strip alternates inner and outer vertices, 17 pairs for 16 segments. Each segment
        // becomes two triangles.
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        int steps = 16;
        for (int i = 0; i <= steps; i++) {
            float ang = (float) Math.toRadians(startDeg + (endDeg - startDeg) * i / steps);
            float c = (float) Math.cos(ang), s = (float) Math.sin(ang);
            bb.m_252986_(m, cx + c * rIn, cy + s * rIn, 0).m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, cx + c * rOut, cy + s * rOut, 0).m_85950_(r, g, b, a).m_5752_();
        }
        // Uploaded immediately, so every sector is its own draw call.
        BufferUploader.m_231202_(bb.m_231175_());
    }

    // Arc ring with a radial color gradient (inner color at rIn, outer at rOut).
    private void drawGradientSector(GuiGraphics graphics, float cx, float cy, float rIn, float rOut,
                                    float startDeg, float endDeg, int colorIn, int colorOut) {
        Matrix4f m = graphics.m_280168_().m_85850_().m_252922_();
        float a1 = ((colorIn >> 24) & 0xFF) / 255f, r1 = ((colorIn >> 16) & 0xFF) / 255f,
              g1 = ((colorIn >> 8) & 0xFF) / 255f, b1 = (colorIn & 0xFF) / 255f;
        float a2 = ((colorOut >> 24) & 0xFF) / 255f, r2 = ((colorOut >> 16) & 0xFF) / 255f,
              g2 = ((colorOut >> 8) & 0xFF) / 255f, b2 = (colorOut & 0xFF) / 255f;
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        int steps = 16;
        for (int i = 0; i <= steps; i++) {
            float ang = (float) Math.toRadians(startDeg + (endDeg - startDeg) * i / steps);
            float c = (float) Math.cos(ang), s = (float) Math.sin(ang);
            // The radial gradient comes from per-vertex colours: inner vertices get colorIn and
            // outer vertices get colorOut.
            bb.m_252986_(m, cx + c * rIn, cy + s * rIn, 0).m_85950_(r1, g1, b1, a1).m_5752_();
            bb.m_252986_(m, cx + c * rOut, cy + s * rOut, 0).m_85950_(r2, g2, b2, a2).m_5752_();
        }
        BufferUploader.m_231202_(bb.m_231175_());
    }

    // Arc band of the given thickness centred on radius, between the given angle range.
    private void drawArc(GuiGraphics graphics, float cx, float cy,
                         float radius, float startDeg, float endDeg, int color, int thickness) {
        Matrix4f m = graphics.m_280168_().m_85850_().m_252922_();
        float a = ((color >> 24) & 0xFF) / 255f;
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Uses about one quad per 6°, with a minimum of 8. A full ring gets 60 quads, a 90° arc
        // 15, and a 30° arc 8.
        int steps = Math.max(8, (int) ((endDeg - startDeg) / 6f));
        for (int i = 0; i < steps; i++) {
            float a0 = (float) Math.toRadians(startDeg + (endDeg - startDeg) * i / steps);
            float aN = (float) Math.toRadians(startDeg + (endDeg - startDeg) * (i + 1) / steps);
            // The band is centred on radius. A thickness of 2 spans radius - 1 to radius + 1.
            float r0 = radius - thickness / 2f;
            float r1 = radius + thickness / 2f;
            // The vertex order is inner then outer at a0, then outer then inner at aN, which walks
            // the quad's perimeter.
            bb.m_252986_(m, cx + (float) Math.cos(a0) * r0, cy + (float) Math.sin(a0) * r0, 0)
                    .m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, cx + (float) Math.cos(a0) * r1, cy + (float) Math.sin(a0) * r1, 0)
                    .m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, cx + (float) Math.cos(aN) * r1, cy + (float) Math.sin(aN) * r1, 0)
                    .m_85950_(r, g, b, a).m_5752_();
            bb.m_252986_(m, cx + (float) Math.cos(aN) * r0, cy + (float) Math.sin(aN) * r0, 0)
                    .m_85950_(r, g, b, a).m_5752_();
        }
        BufferUploader.m_231202_(bb.m_231175_());
    }

    // ---- Input -------------------------------------------------------------
    // Which Technique slice (by index into `slots`) is under the cursor. Pure
    // geometry, purely for hovering: maps the angle from the center to a
    // Technique's full angular slice, within the disc's radial band.
    private int computeHovered(int mx, int my) {
        if (slots.isEmpty()) return -1;
        float dx = mx - centerX, dy = my - centerY;
        float d = (float) Math.hypot(dx, dy);
        // HOVER_PAD widens the hit band, so distances from 54 to 126 count.
        if (d < INNER_RADIUS - HOVER_PAD || d > OUTER_RADIUS + HOVER_PAD) return -1;
        float deg = (float) Math.toDegrees(Math.atan2(dy, dx));
        // The angle is measured from slice 0's start. Java's % keeps the sign, hence the fix-up
        // below. With 4 slots, a cursor straight up gives -90 - (-135) = 45, which is index 0.
        float rel = (deg - startAngle()) % 360f;
        if (rel < 0) rel += 360f;
        int idx = (int) (rel / step());
        // Catches float rounding that could produce idx == slots.size().
        return idx >= 0 && idx < slots.size() ? idx : -1;
    }

    // Selects a slot: send the chosen slot number to the server, play a
    // click, and close.
    private void trySelect(int idx) {
        // An out-of-range index does nothing, and the screen stays open.
        if (idx < 0 || idx >= slots.size()) return;
        int slotNumber = slots.get(idx).number();
        try {
            // Sends the slot number, not the list index.
            AddonNetworkHandler.CHANNEL
                    .sendToServer(new TechniqueWheelSelectMessage(slotNumber));
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                try {
                    // A failed sound must not stop the close below.
                    player.m_5496_(SoundEvents.f_12490_.get(), 0.6f, 1.0f);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        // Closes even when sending failed, because those exceptions are swallowed.
        this.m_7379_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Uses the same hit test as rendering, with the coordinates truncated to int.
        int sel = computeHovered((int) mx, (int) my);
        if (sel >= 0) {
            trySelect(sel);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The wheel key or Escape closes the screen.
        if (keyCode == KeyBindings.TECHNIQUE_WHEEL_KEY.getKey().m_84873_() || keyCode == 256) { // 256 = Escape
            this.m_7379_();
            return true;
        }
        // Number keys 1-9 select that technique's slice.
        if (keyCode >= 49 && keyCode <= 57) { // 1-9
            // Key 1 picks the first listed slice, which is not necessarily slot number 1.
            int idx = keyCode - 49;
            // Keys past the end of the list fall through to super.
            if (idx < slots.size()) {
                trySelect(idx);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Re-resolve Technique_Name for the player's current slot.
        try {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                // Runs on every close path, including Escape and after a selection. A failure here
                // never prevents closing.
                PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
            }
        } catch (Exception ignored) {}
        super.m_7379_();
    }
}
