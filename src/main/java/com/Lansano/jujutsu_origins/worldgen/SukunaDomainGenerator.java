package com.Lansano.jujutsu_origins.worldgen;

import com.Lansano.jujutsu_origins.commands.SukunaDomainCommand;
import com.Lansano.jujutsu_origins.config.ConfigBridge;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Generador del mundo de dominio de Sukuna.
 *
 * Coloca una sola vez por mundo:
 * - Ribcage gigante junto al punto de aparición.
 * - Trono elevado con el NPC de Sukuna.
 *
 * Además, en cada tick garantiza que solo exista un Sukuna en el dominio.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SukunaDomainGenerator {
    /**
     * Saved-data keys. Renaming either one makes existing worlds build that structure again.
     */
    private static final String SPAWN_BUILT_KEY = "jujutsu_origins:sukuna_spawn_ribcage_built";
    private static final String THRONE_BUILT_KEY = "jujutsu_origins:sukuna_throne_v1_built";

    /**
     * Template for the spawn ribcage (large decoration near the shared spawn).
     */
    private static final ResourceLocation HUGE_RIBCAGE =
            new ResourceLocation("jujutsu_origins", "sukuna_ribcage");

    /**
     * Elevated throne structure, centered on the throne floor anchor.
     */
    private static final ResourceLocation SUKUNA_THRONE_V1 =
            new ResourceLocation("jujutsu_origins", "sukuna_innate_domain_v1");

    private SukunaDomainGenerator() {}

    /** Simple marker saved-data to avoid repaste after restarts. */
    public static final class BuiltFlag extends SavedData {
        /**
         * Stores nothing. Only whether the entry exists matters, so load ignores the tag and
         * returns one shared instance.
         */
        private static final BuiltFlag LOAD = new BuiltFlag();
        public static BuiltFlag load(CompoundTag tag) { return LOAD; }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) { return tag; }
    }

    /**
     * Ancla del trono: 160 bloques al +Z del spawn compartido, a la altura del terreno
     * (motion blocking sin hojas) en el spawn; 68 si no hay terreno.
     */
    public static BlockPos getThroneFloor(ServerLevel level) {
        // The Y comes from the heightmap at the spawn column, not at the anchor 160 blocks away.
        // An empty column at or below the minimum height falls back to 68.
        BlockPos shared = level.m_220360_();
        int terrainY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, shared.m_123341_(), shared.m_123343_());
        if (terrainY <= level.m_141937_()) terrainY = 68;

        BlockPos center = shared.m_7918_(0, 0, 160);

        return new BlockPos(center.m_123341_(), terrainY, center.m_123343_());
    }

    /**
     * Entrance position inside the domain: 55.5 blocks north (-Z) of the throne floor anchor,
     * adjusted up or down for a safe standing spot.
     */
    public static net.minecraft.world.phys.Vec3 getEntrancePos(ServerLevel level) {
        // A null level yields the constant zero-style vector instead of throwing.
        if (level == null) return net.minecraft.world.phys.Vec3.f_82478_;
        BlockPos floor = getThroneFloor(level);  // anchor (y approx floor after terrain)
        double ex = floor.m_123341_() + 0.5;
        double ey = floor.m_123342_() + 1.0;     // above floor for safe stand inside domain
        double ez = floor.m_123343_() - 55.5;  // north of the anchor

        // safety: drop onto ground if floating, move up if inside solid, up to 8 steps
        BlockPos check = new BlockPos((int)Math.floor(ex), (int)Math.floor(ey), (int)Math.floor(ez));
        // Tries at most 8 steps. If no clear spot is found by then, the last Y reached is used as
        // is.
        for (int i = 0; i < 8 && (level.m_8055_(check).m_60795_() || !level.m_8055_(check.m_7494_()).m_60795_() || !level.m_8055_(check.m_6630_(2)).m_60795_()); i++) {
            if (level.m_8055_(check).m_60795_()) {
                BlockPos down = check.m_7495_();
                if (!level.m_8055_(down).m_60795_()) {
                    ey = down.m_123342_() + 1; // ground found
                    break;
                }
                check = down; // down
                ey = check.m_123342_() + 1;
            } else {
                check = check.m_7494_(); // up
                ey = check.m_123342_();
            }
        }

        // Clamps the result to two blocks below the upper build limit.
        return new net.minecraft.world.phys.Vec3(ex, Math.min(ey, level.m_151558_() - 2), ez);
    }

    /**
     * Posición del trono (donde está Sukuna). 62 bloques adelante (+Z) y 30 arriba.
     */
    public static net.minecraft.world.phys.Vec3 getThronePos(ServerLevel level) {
        BlockPos floor = getThroneFloor(level);
        return new net.minecraft.world.phys.Vec3(
                floor.m_123341_() + 0.5,
                floor.m_123342_() + 30,  // altura del trono elevado
                floor.m_123343_() + 62 + 0.5  // 62 bloques adelante
        );
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase makes this run once per server tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        // FEATURE GATE: if disabled in config, completely skip any spawn/generation in domains.
        if (!com.Lansano.jujutsu_origins.config.ConfigBridge.sukunaChangesEnabled()) return;

        for (ServerLevel level : event.getServer().m_129785_()) {
            if (!level.m_46472_().equals(SukunaDomainCommand.DOMAIN_KEY)) continue;

            DimensionDataStorage store = level.m_8895_();

            // spawn ribcage
            if (store.m_164858_(BuiltFlag::load, SPAWN_BUILT_KEY) == null) {
                BlockPos floor = level.m_220360_();
                placeTemplate(level, HUGE_RIBCAGE, floor.m_7494_());
                BuiltFlag flag = new BuiltFlag();
                flag.m_77762_();
                store.m_164855_(SPAWN_BUILT_KEY, flag);
            }

            // spawn trono v1 + Sukuna elegante (estructura + NPC)
            if (store.m_164858_(BuiltFlag::load, THRONE_BUILT_KEY) == null) {
                // If a throne Sukuna is already within 80 blocks, the structure is skipped as
                // well. The flag is still stored.
                if (!throneSukunaExists(level)) {
                    placeThroneStructure(level);
                }
                BuiltFlag flag = new BuiltFlag();
                flag.m_77762_();
                store.m_164855_(THRONE_BUILT_KEY, flag);
            }

            // make sure only ONE Sukuna exists in domain; kill extras.
            // Called every tick (covers cases where one was added later).
            enforceSingleSukuna(level);
        }
    }

    /** True if a passive/throne Sukuna already exists (avoid double spawn). */
    private static boolean throneSukunaExists(ServerLevel level) {
        try {
            BlockPos floor = getThroneFloor(level);
            // Any failure counts as "no Sukuna", and that leads to placing the throne.
            AABB box = new AABB(floor).m_82400_(80.0);
            List<net.minecraft.world.entity.Mob> list = level.m_6443_(net.minecraft.world.entity.Mob.class, box,
                    m -> m.m_19880_().contains("sukuna_throne_passive") || m.getPersistentData().m_128471_("sukuna_throne_passive"));
            return !list.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ensure exactly one Sukuna in the domain.
     * Scan for any mobs with "sukuna" in id, name or our tags; keep the throne one if exists, else first, kill others.
     * Arena bosses are kept while their owner is online and alive.
     */
    private static void enforceSingleSukuna(ServerLevel level) {
        try {
            BlockPos floor = getThroneFloor(level);
            AABB box = new AABB(floor).m_82400_(100.0);

            // find all sukuna versions (id contains sukuna or our tags)
            List<net.minecraft.world.entity.Mob> all = level.m_6443_(net.minecraft.world.entity.Mob.class, box,
                    m -> {
                        // If the registry key cannot be read, the id stays empty and only the tag
                        // and name checks decide.
                        String id = "";
                        try { id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(m.m_6095_()).toString().toLowerCase(); } catch (Exception ignored) {}
                        if (id.contains("sukuna")) return true;
                        if (m.m_19880_().contains("sukuna_throne_passive") || m.m_19880_().contains("sukuna_possess_body")
                                || m.m_19880_().contains("sukuna_arena_boss")) return true;
                        if (m.m_8077_() && m.m_7770_().getString().toLowerCase().contains("sukuna")) return true;
                        return false;
                    });
            // Nothing happens when zero or one match is found.
            if (all.size() <= 1) return;

            // prefer the original throne entity
            net.minecraft.world.entity.Mob keep = null;
            for (net.minecraft.world.entity.Mob m : all) {
                if (m.m_19880_().contains("sukuna_throne_passive") || m.getPersistentData().m_128471_("sukuna_throne_passive")) {
                    keep = m; break;
                }
            }
            // With no throne-tagged mob, the first mob in query order survives.
            if (keep == null) keep = all.get(0);

            for (net.minecraft.world.entity.Mob m : all) {
                if (m == keep) continue;
                // An arena boss stays only while its owner is a living player in this same level.
                // An owner who is offline, elsewhere or dead, a malformed UUID, or an empty string
                // all lead to removal.
                if (m.m_19880_().contains("sukuna_arena_boss")) {
                    // arena boss may be legitimate during active duel; check if owner still online & alive
                    boolean ownerFighting = false;
                    try {
                        String ownerStr = m.getPersistentData().m_128461_("sukuna_arena_owner");
                        if (ownerStr != null && !ownerStr.isEmpty()) {
                            UUID ownerUuid = UUID.fromString(ownerStr);
                            for (net.minecraft.server.level.ServerPlayer p : level.m_6907_()) {
                                if (p.m_20148_().equals(ownerUuid) && p.m_6084_()) {
                                    ownerFighting = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    if (!ownerFighting) m.m_146870_(); // stale boss
                } else if (m.m_19880_().contains("sukuna_possess_body")) {
                    // possessed body duplicate: kill extra
                    m.m_146870_();
                } else {
                    m.m_146870_();
                }
            }
        } catch (Exception e) {
            // The failure is only logged, and the whole scan runs again on the next tick.
            System.out.println("[SukunaDomain] enforceSingle failed: " + e.getMessage());
        }
    }

    /** Coloca el trono centrado en su ancla y, si se colocó, spawnea a Sukuna en él. */
    private static void placeThroneStructure(ServerLevel level) {
        BlockPos floor = getThroneFloor(level);
        // placedAt is the corner after centring and lowering, and the seat offsets are measured
        // from it.
        BlockPos placedAt = placeTemplateWithPos(level, SUKUNA_THRONE_V1, floor, Rotation.NONE); // always NONE/no rotation for fixed orientation
        if (placedAt != null) {
            spawnThroneSukuna(level, placedAt);
        }
    }

    /** Spawnea al Sukuna elegante en su trono, con rotación fija. */
    private static void spawnThroneSukuna(ServerLevel level, BlockPos placedAt) {
        try {
            // Throne seat offset in template space
            int ox = 60;
            int oy = 31;
            int oz = 134;

            BlockPos throneLocal = placedAt.m_7918_(ox, oy, oz);
            BlockPos spawn = throneLocal.m_7494_(); // standing spot

            // small nudge down (max 6 blocks) until there's solid ground below
            int i = 0;
            // Drops the spawn point at most 6 blocks while the block beneath fails the solidity
            // check.
            while (i < 6 && !level.m_8055_(spawn.m_7495_()).m_60804_(level, spawn.m_7495_())) {
                spawn = spawn.m_7495_();
                i++;
            }

            // prefer SUKUNA_1 entity, fallback SUKUNA_2
            EntityType<?> type = null;
            // SUKUNA_1 is tried first. SUKUNA_2 is used when SUKUNA_1 throws or yields null, and
            // with neither the method returns.
            try {
                type = JujutsuKaisenModEntities.SUKUNA_1.get();
            } catch (Exception ignored) {}
            if (type == null) {
                try {
                    type = JujutsuKaisenModEntities.SUKUNA_2.get();
                } catch (Exception ignored) {}
            }
            if (type == null) return;

            Entity ent = type.m_20615_(level);
            // A type that does not create a Mob aborts without spawning anything.
            if (!(ent instanceof net.minecraft.world.entity.Mob mob)) return;

            // fixed orientation (yaw 180)
            mob.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 180f, 0f);

            mob.m_6593_(net.minecraft.network.chat.Component.m_237113_("Ryomen Sukuna"));
            mob.m_20340_(true);
            mob.m_21530_();
            mob.m_20331_(true);
            // Both the entity tag and the persistent flag are set, so either check in
            // throneSukunaExists and enforceSingleSukuna recognises this mob.
            mob.m_20049_("sukuna_throne_passive");
            mob.getPersistentData().m_128379_("sukuna_throne_passive", true);

            mob.m_21557_(false);
            mob.m_20242_(false);

            level.m_7967_(mob);
        } catch (Exception e) {
            System.out.println("[SukunaDomainGenerator] spawn failed: " + e.getMessage());
        }
    }

    private static void placeTemplate(ServerLevel level, ResourceLocation id, BlockPos floor) {
        placeTemplateWithPos(level, id, floor, Rotation.NONE); // no rotation
    }

    /**
     * Coloca la plantilla centrada en X/Z sobre floorCenter (2 bloques más abajo).
     * Devuelve la esquina de colocación, o null si la plantilla no existe o está vacía. Supports fixed rotation.
     */
    private static BlockPos placeTemplateWithPos(ServerLevel level, ResourceLocation id, BlockPos floorCenter, Rotation rotation) {
        // Falls back to asking the manager to create the template. A zero-size result counts as
        // missing and returns null.
        Optional<StructureTemplate> opt = level.m_215082_().m_230407_(id);
        if (opt.isEmpty()) {
            opt = Optional.of(level.m_215082_().m_230359_(id));
            if (opt.isEmpty() || opt.get().m_163801_().equals(Vec3i.f_123288_)) {
                return null;
            }
        }
        StructureTemplate template = opt.get();

        // size after rotation
        Vec3i size = template.m_163808_(rotation);
        // Centres the template on X and Z. For example, a size of 121 × 201 gives an offset of
        // (-60, -100), and odd sizes round toward zero.
        BlockPos offset = new BlockPos(-size.m_123341_() / 2, 0, -size.m_123343_() / 2);
        BlockPos placePos = floorCenter.m_121955_(offset).m_6625_(2);

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(rotation)
                .m_74377_(Mirror.NONE)
                .m_74392_(true)
                .m_163782_(false);

        // The same level random is used for placement, and the final argument 2 is the
        // block-update flag applied to every placed block.
        template.m_230328_(level, placePos, placePos, settings, level.f_46441_, 2);
        return placePos;
    }
}
