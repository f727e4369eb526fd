// Stand-in for Minecraft's StructureTemplateManager: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

// Templates by id: ones made or put here, else read from data/<namespace>/structures/<path>.nbt on the class path
// (gzip-compressed NBT: size, palette, blocks with pos and state, entities with pos and nbt.id).
public class StructureTemplateManager {
    /**
     * There is one process-wide manager in this stub, whereas Minecraft's manager belongs to the
     * server and reads templates through its resource manager.
     */
    public static final StructureTemplateManager SHARED = new StructureTemplateManager();
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    // getOrCreate
    public synchronized StructureTemplate m_230359_(ResourceLocation id) {
        Optional<StructureTemplate> t = m_230407_(id);
        if (t.isPresent()) return t.get();
        StructureTemplate created = new StructureTemplate();
        templates.put(id, Optional.of(created));
        return created;
    }

    // get
    public synchronized Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    public synchronized void put(ResourceLocation id, StructureTemplate template) {
        templates.put(id, Optional.of(template));
    }

    private static Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            CompoundTag tag = CompoundTag.readFrom(new DataInputStream(new GZIPInputStream(in)));
            StructureTemplate t = new StructureTemplate();
            ListTag size = tag.m_128437_("size", 3);
            t.setSize(new Vec3i(size.m_128763_(0), size.m_128763_(1), size.m_128763_(2)));
            // Only the single "palette" list is read, and only an entity's id and position are
            // kept; Minecraft also reads "palettes", keeps block and entity NBT and upgrades old
            // data by its DataVersion.
            ListTag palette = tag.m_128437_("palette", 10);
            BlockState[] states = new BlockState[palette.size()];
            for (int i = 0; i < states.length; i++) {
                states[i] = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), palette.m_128728_(i));
            }
            ListTag blocks = tag.m_128437_("blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.m_128728_(i);
                ListTag pos = b.m_128437_("pos", 3);
                int s = b.m_128451_("state");
                if (s >= 0 && s < states.length) {
                    t.blocks().add(new StructureTemplate.Placed(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)), states[s]));
                }
            }
            ListTag entities = tag.m_128437_("entities", 10);
            for (int i = 0; i < entities.size(); i++) {
                ListTag pos = entities.m_128728_(i).m_128437_("pos", 6);
                ResourceLocation type = ResourceLocation.m_135820_(entities.m_128728_(i).m_128469_("nbt").m_128461_("id"));
                if (pos.size() == 3 && type != null) {
                    t.entities().add(new StructureTemplate.PlacedEntity(coordinate(pos, 0), coordinate(pos, 1), coordinate(pos, 2), type));
                }
            }
            return Optional.of(t);
        } catch (Exception e) {
            // Every failure becomes an empty result without a message; Minecraft logs load errors
            // other than a missing file.
            return Optional.empty();
        }
    }

    private static double coordinate(ListTag doubles, int i) {
        return ((NumericTag) doubles.get(i)).number().doubleValue();
    }
}
