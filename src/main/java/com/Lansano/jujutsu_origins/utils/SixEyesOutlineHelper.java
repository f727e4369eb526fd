/*
 * Decides, on the client, whether a living entity gets a Six Eyes outline, and builds the label
 * text and colours shown for it. shouldOutline runs the checks in order: local player present,
 * target is another living entity, local player is a perceiver, then distance within
 * getOutlineRange. Perceiver status comes from the Gojo check in isSixEyesUser, cached per player,
 * or from a worn glasses item. Headwear type is looked up once from the item registry and cached
 * in static fields, then reused both to shrink a Six Eyes user's range and to give a strength
 * value.
 */
package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.client.SixEyesVisionHandler;

import java.util.Locale;
import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class SixEyesOutlineHelper {

    /**
     * Ranges are in blocks; getOutlineRange caps the player's chosen range with one of these three
     * values.
     */
    public static final double SIX_EYES_RANGE = 200.0D;
    public static final double SIX_EYES_HEADWEAR_RANGE = 15.0D;
    public static final double PERCEIVER_RANGE = 60.0D;

    public enum HeadwearType {
        NONE, SUNGLASSES, BLINDFOLD
    }

    /**
     * The Gojo check is refreshed once the player's tick count has moved more than this many ticks
     * past the cached tick.
     */
    private static final int GOJO_CACHE_TICKS = 5;
    /**
     * These three fields form a single-entry cache, so alternating between two different players
     * recomputes the check on every call.
     */
    private static Player cachedPlayer = null;
    private static boolean cachedGojo = false;
    private static int cacheTick = -1;

    private static Item GOJO_BLINDFOLD_2;
    private static Item GOJO_BLINDFOLD_3;
    private static Item GOJO_SUNGLASSES;

    /**
     * Resolves the Gojo helmets lazily because the registry may not be filled when the class
     * loads. Only the first field is tested, so all three lookups run again on each call while
     * that item stays unresolved.
     */
    private static void ensureHeadwearItems() {
        if (GOJO_BLINDFOLD_2 == null) {
            GOJO_BLINDFOLD_2 = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsu_kaisen", "gojoarmor_2_helmet"));
            GOJO_BLINDFOLD_3 = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsu_kaisen", "gojoarmor_3_helmet"));
            GOJO_SUNGLASSES = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsu_kaisen", "sunglassgojo_helmet"));
        }
    }

    public static boolean isWearingGojoHeadwear(Player player) {
        return getHeadwearType(player) != HeadwearType.NONE;
    }

    public static boolean isLocalSixEyesUser() {
        return isSixEyesUser(net.minecraft.client.Minecraft.m_91087_().f_91074_);
    }

    private static Item PERCEIVER_GLASSES;

    /**
     * Items missing from the registry leave the field null, and isWearingPerceiverGlasses then
     * reports false.
     */
    private static void ensurePerceiverGlasses() {
        if (PERCEIVER_GLASSES == null) {
            PERCEIVER_GLASSES = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsu_origins", "six_eyes_sunglasses"));
        }
    }

    public static boolean isWearingPerceiverGlasses(Player player) {
        if (player == null) return false;
        ensurePerceiverGlasses();
        if (PERCEIVER_GLASSES == null) return false;
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        return !head.m_41619_() && head.m_41720_() == PERCEIVER_GLASSES;
    }

    public static boolean isPerceiver(Player player) {
        return isSixEyesUser(player) || isWearingPerceiverGlasses(player);
    }

    public static boolean isLocalPerceiver() {
        return isPerceiver(net.minecraft.client.Minecraft.m_91087_().f_91074_);
    }

    /**
     * Example: the value cached at tick 100 is reused through tick 105, since 105 − 100 is not
     * above 5, and recomputed at tick 106. A different player object replaces the cache at once.
     */
    public static boolean isSixEyesUser(Player player) {
        if (player == null) return false;
        int tick = player.f_19797_;
        if (player != cachedPlayer || tick - cacheTick > GOJO_CACHE_TICKS) {
            cachedPlayer = player;
            cachedGojo = GojoBlueV2Util.isGojo(player);
            cacheTick = tick;
        }
        return cachedGojo;
    }

    public static boolean isSixEyesTarget(LivingEntity target, Player local) {
        return target != local;
    }

    /**
     * Example: a Six Eyes user wearing headwear with a chosen range of 200 gets min(15, 200) = 15.
     * With a choice of 5 the floor of 10 applies, giving min(15, 10) = 10. A perceiver without Six
     * Eyes is capped at 60.
     */
    public static double getOutlineRange(Player player) {
        double cap;
        if (isSixEyesUser(player)) {
            cap = isWearingGojoHeadwear(player) ? SIX_EYES_HEADWEAR_RANGE : SIX_EYES_RANGE;
        } else {
            cap = PERCEIVER_RANGE;
        }
        int choice = 200;
        // If the vision handler throws, the default 200 stays, so the result is simply the cap.
        try { choice = com.Lansano.jujutsu_origins.client.SixEyesVisionHandler.getRangeChoice(); } catch (Exception ignored) {}
        return Math.min(cap, Math.max(10, choice));
    }

    public static boolean shouldOutline(Entity entity) {
        Minecraft mc = Minecraft.m_91087_();
        Player local = mc.f_91074_;
        if (local == null) return false;
        if (entity == null || entity == local) return false;
        if (!(entity instanceof LivingEntity living)) return false;
        if (!isPerceiver(local)) return false;
        if (!isSixEyesTarget(living, local)) return false;
        double range = getOutlineRange(local);
        // The range is squared so it can be compared with the squared distance without taking a
        // root.
        return entity.m_20280_(local) <= range * range;
    }

    public static String getHealthLabel(LivingEntity entity) {
        // Health and maximum are rounded up, so 0.4 health still shows as 1 rather than 0.
        int hp = (int) Math.ceil(entity.m_21223_());
        int max = (int) Math.ceil(entity.m_21233_());
        return hp + "/" + max;
    }

    public static String getTargetName(LivingEntity entity) {
        try {
            return entity.m_5446_().getString();
        } catch (Exception e) {
            return entity.m_6095_().m_20675_();
        }
    }

    /**
     * Only players carry a level in the capability. Other entities, a missing capability and any
     * exception all give 0.
     */
    public static double getTargetLevel(LivingEntity entity) {
        if (entity instanceof Player player) {
            try {
                Optional<JujutsuKaisenModVariables.PlayerVariables> cap = player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
                return cap.map(v -> v.Player_Level).orElse(0.0D);
            } catch (Exception e) { return 0.0D; }
        }
        return 0.0D;
    }

    public static int getNameColor(LivingEntity entity) {
        if (entity instanceof Player) return 0xFFD75F;
        // Mobs for which m_5912_ returns true are cyan. Other mobs and non-player, non-mob
        // entities are white.
        if (entity instanceof Mob mob) return mob.m_5912_() ? 0x55DDFF : 0xFFFFFF;
        return 0xFFFFFF;
    }

    public static float getHpFraction(LivingEntity entity) {
        float max = entity.m_21233_();
        // A non-positive maximum would divide by zero or flip the sign, so it reads as empty.
        if (max <= 0.0f) return 0.0f;
        return Math.max(0.0f, Math.min(1.0f, entity.m_21223_() / max));
    }

    public static int getHpColor(LivingEntity entity) {
        float f = getHpFraction(entity);
        // The thresholds are strict. At 12 of 20 health the fraction is exactly 0.6, which falls
        // to the yellow band.
        if (f > 0.6f) return 0x55FF55;
        if (f > 0.3f) return 0xFFDD55;
        return 0xFF5555;
    }

    public static String getHpLine(LivingEntity entity) {
        int hp = (int) Math.ceil(entity.m_21223_());
        int max = (int) Math.ceil(entity.m_21233_());
        return hp + "/" + max;
    }

    /**
     * Example: level 3.7, armor 10, toughness 2.5 gives "Lv 3 · Armor 10 (2)". A level below 1 and
     * zero armor give an empty string.
     */
    public static String getStatsLine(LivingEntity entity) {
        StringBuilder sb = new StringBuilder();
        double level = getTargetLevel(entity);
        if (level >= 1.0) {
            sb.append("Lv ").append((int) level);
        }
        int armor = 0;
        double toughness = 0.0D;
        try {
            armor = entity.m_21230_();
            toughness = entity.m_21133_(Attributes.f_22285_);
        } catch (Exception ignored) {}
        if (armor > 0) {
            if (sb.length() > 0) sb.append(" \u00b7 ");
            sb.append("Armor ").append(armor);
            if (toughness > 0.0D) sb.append(" (").append((int) toughness).append(")");
        }
        return sb.toString();
    }

    /**
     * Exact matches against the registered items are tried first. After that, substrings of the
     * registry path catch other Gojo headwear. Sunglasses are tested before blindfolds because a
     * path can contain both "gojo" and "glass".
     */
    public static HeadwearType getHeadwearType(Player player) {
        if (player == null) return HeadwearType.NONE;
        ensureHeadwearItems();
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        if (head.m_41619_()) return HeadwearType.NONE;

        Item item = head.m_41720_();
        if (item == null) return HeadwearType.NONE;

        if (GOJO_SUNGLASSES != null && item == GOJO_SUNGLASSES) return HeadwearType.SUNGLASSES;
        if ((GOJO_BLINDFOLD_2 != null && item == GOJO_BLINDFOLD_2)
                || (GOJO_BLINDFOLD_3 != null && item == GOJO_BLINDFOLD_3)) {
            return HeadwearType.BLINDFOLD;
        }

        try {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (key != null) {
                String path = key.m_135815_().toLowerCase(Locale.ROOT);
                if (path.contains("sunglassgojo") || (path.contains("sunglass") && path.contains("gojo"))) {
                    return HeadwearType.SUNGLASSES;
                }
                if ((path.contains("gojoarmor_2") || path.contains("gojoarmor_3")
                        || path.contains("gojo_armor") || path.contains("blindfold"))
                        && path.contains("helmet")) {
                    // The gojoarmor_1 helmet is excluded only here. A path that reaches the next
                    // branch is judged by that branch alone.
                    if (path.contains("gojoarmor_1")) return HeadwearType.NONE;
                    return HeadwearType.BLINDFOLD;
                }
                if (path.contains("gojo") && (path.contains("blind") || path.contains("glass"))) {
                    if (path.contains("sunglass")) return HeadwearType.SUNGLASSES;
                    return HeadwearType.BLINDFOLD;
                }
            }
        } catch (Exception ignored) {
        }
        return HeadwearType.NONE;
    }

    /**
     * The values 0.55, 1.0 and 0.0 give graded strength for sunglasses, blindfold and no headwear.
     */
    public static float getHeadwearStrength(Player player) {
        switch (getHeadwearType(player)) {
            case SUNGLASSES: return 0.55f;
            case BLINDFOLD: return 1.0f;
            default: return 0.0f;
        }
    }

    private SixEyesOutlineHelper() {
    }
}
