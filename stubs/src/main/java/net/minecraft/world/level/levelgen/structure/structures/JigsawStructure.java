// Stand-in for Minecraft's JigsawStructure: a structure built from its start pool's templates.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

// The start is one template of the start pool (listed as often as its weight), placed unturned with its corner at the
// chunk's first block and the start height; no pieces are joined to it. Its box is the template's size from there.
public class JigsawStructure extends Structure {
    private final List<ResourceLocation> startTemplates;
    private final int startHeight;

    public JigsawStructure(List<ResourceLocation> startTemplates, int startHeight) {
        this.startTemplates = startTemplates;
        this.startHeight = startHeight;
    }

    @Override
    public StructureStart generate(ServerLevel level, ChunkPos chunk, Random random) {
        if (startTemplates.isEmpty()) return null;
        StructureTemplate template = level.m_215082_().m_230407_(startTemplates.get(random.nextInt(startTemplates.size()))).orElse(null);
        if (template == null) return null;
        BlockPos corner = new BlockPos(chunk.f_45578_ * 16, startHeight, chunk.f_45579_ * 16);
        template.m_230328_(level, corner, corner, new StructurePlaceSettings(), new RandomSource.Plain(random), 2);
        Vec3i size = template.m_163801_();
        return new StructureStart(this, chunk, new BoundingBox(corner.m_123341_(), corner.m_123342_(), corner.m_123343_(),
                corner.m_123341_() + size.m_123341_() - 1, corner.m_123342_() + size.m_123342_() - 1, corner.m_123343_() + size.m_123343_() - 1));
    }
}
