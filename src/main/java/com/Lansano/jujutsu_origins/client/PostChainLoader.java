/*
 * Builds a PostChain from a resource location, sizes it to the window, and checks by reflection
 * that every pass has an effect with a nonzero program id, returning null and logging one line on
 * any failure. The reflection helpers find a matching declared field once and cache it in a static
 * field, so later calls skip the scan. Because process and close both accept null, a caller can
 * hold the result of load without checking it first.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.JujutsuOrigins;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Loads and VALIDATES a full-screen post chain, logging a short one-line reason on failure.
 *
 * Use:
 * <pre>
 *   PostChain chain = PostChainLoader.load(mc, location);   // null on any failure
 *   if (chain != null) PostChainLoader.process(chain, partialTick);
 * </pre>
 * Returns null while the render target, resource manager or texture manager is not ready yet.
 */
public final class PostChainLoader {

    /**
     * Each of these is filled on first successful lookup and shared by all calls; while one stays
     * null, every call rescans the declared fields.
     */
    private static Field passesField;
    private static Field programIdField;
    private static Field nameField;

    private PostChainLoader() {}

    /**
     * Parse the chain and validate every pass's effect actually linked. Returns the
     * chain ready for {@link #process(PostChain, float)}, or null on ANY failure with
     * a one-line reason logged.
     */
    public static PostChain load(Minecraft mc, ResourceLocation location) {
        if (mc == null || location == null) return null;
        // These cases return null without logging, since they only mean the client is not ready
        // yet and load can be called again later.
        if (mc.m_91385_() == null || mc.m_91098_() == null
                || mc.m_91097_() == null) return null;

        ResourceManager resources = mc.m_91098_();
        // An empty lookup result means no pack supplies this location, so the chain is rejected
        // before any parsing.
        if (resources.m_213713_(location).isEmpty()) {
            // Exactly ONE line for a missing chain.
            JujutsuOrigins.LOGGER.error("[Shaders] Post chain not found in any pack: {}", location);
            return null;
        }

        // Declared outside the try so the catch can close a partly set-up chain; it stays null if
        // the constructor itself threw, which close ignores.
        PostChain chain = null;
        try {
            chain = new PostChain(mc.m_91097_(), resources, mc.m_91385_(), location);
            // With no window both sizes are 0 and the resize is skipped; a 1920x1080 window calls
            // m_110025_(1920, 1080).
            int w = mc.m_91268_() != null ? mc.m_91268_().m_85441_() : 0;
            int h = mc.m_91268_() != null ? mc.m_91268_().m_85442_() : 0;
            if (w > 0 && h > 0) chain.m_110025_(w, h);

            String problem = verify(chain);
            if (problem != null) {
                JujutsuOrigins.LOGGER.error("[Shaders] Post chain {} unusable: {}", location, problem);
                // The rejected chain is closed here because the caller only receives null and
                // could never release it.
                close(chain);
                return null;
            }
            JujutsuOrigins.LOGGER.info("[Shaders] Post chain loaded: {} ({} pass(es))", location, passes(chain).size());
            return chain;
        } catch (Throwable t) {
            JujutsuOrigins.LOGGER.error("[Shaders] Post chain FAILED: {} ({})", location, t.toString());
            t.printStackTrace();
            close(chain);
            return null;
        }
    }

    /** Run the chain with the frame's partial-tick. No-op on null. */
    public static void process(PostChain chain, float partialTick) {
        if (chain == null) return;
        chain.m_110023_(partialTick);
    }

    /** Short, single-reason health check; null when every pass is usable. */
    private static String verify(PostChain chain) {
        List<PostPass> passes = passes(chain);
        // passes() also returns an empty list when no List field exists or reading it fails, so
        // those cases are reported with this same message.
        if (passes.isEmpty()) return "no passes were parsed";
        for (int i = 0; i < passes.size(); i++) {
            PostPass pass = passes.get(i);
            EffectInstance effect = effect(pass);
            if (effect == null) return "pass " + i + " has no effect";
            // programId gives -1 when the field cannot be read, which passes this check; only a
            // read value of exactly 0 fails, e.g. pass 1 reports "pass 1 (name) failed to link".
            if (programId(effect) == 0) return "pass " + i + " (" + name(effect) + ") failed to link";
        }
        return null;
    }

    /**
     * Failures while closing are logged as warnings and never rethrown, so load can call this
     * inside its own catch.
     */
    public static void close(PostChain chain) {
        if (chain == null) return;
        try {
            chain.close();
        } catch (Throwable t) {
            JujutsuOrigins.LOGGER.warn("[Shaders] Post chain close failed: {}", t.toString());
        }
    }

    // ---- reflection helpers ----

    @SuppressWarnings("unchecked")
    private static List<PostPass> passes(PostChain chain) {
        try {
            if (passesField == null) {
                // The first List-typed field in declaration order is taken to be the pass list.
                for (Field f : PostChain.class.getDeclaredFields()) {
                    if (List.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        passesField = f;
                        break;
                    }
                }
            }
            return passesField == null ? List.of() : (List<PostPass>) passesField.get(chain);
        } catch (Throwable t) {
            return List.of();
        }
    }

    private static EffectInstance effect(PostPass pass) {
        try {
            return pass.m_110074_();
        } catch (Throwable t) {
            return null;
        }
    }

    private static int programId(EffectInstance effect) {
        try {
            if (programIdField == null) {
                for (Field f : EffectInstance.class.getDeclaredFields()) {
                    // The first int field whose name contains "program", ignoring case, is used as
                    // the program id.
                    if (f.getType() == int.class && f.getName().toLowerCase().contains("program")) {
                        f.setAccessible(true);
                        programIdField = f;
                        break;
                    }
                }
            }
            return programIdField == null ? -1 : ((Number) programIdField.get(effect)).intValue();
        } catch (Throwable t) {
            return -1;
        }
    }

    private static String name(EffectInstance effect) {
        try {
            if (nameField == null) {
                for (Field f : EffectInstance.class.getDeclaredFields()) {
                    // The first String-typed field is used as the effect's name; "?" is returned
                    // when there is none or it cannot be read.
                    if (f.getType() == String.class) {
                        f.setAccessible(true);
                        nameField = f;
                        break;
                    }
                }
            }
            return nameField == null ? "?" : String.valueOf(nameField.get(effect));
        } catch (Throwable t) {
            return "?";
        }
    }
}
