// Stand-in for Minecraft's StructurePlaceSettings: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * The known-shape flag is stored but never read here, and Minecraft's processors, clipping box and
 * rotation pivot are absent.
 */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean ignoreEntities;
    private boolean knownShape;

    public StructurePlaceSettings() {
    }

    // setRotation
    public StructurePlaceSettings m_74379_(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    // setMirror
    public StructurePlaceSettings m_74377_(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    // setIgnoreEntities
    public StructurePlaceSettings m_74392_(boolean ignore) {
        this.ignoreEntities = ignore;
        return this;
    }

    // setKnownShape
    public StructurePlaceSettings m_163782_(boolean known) {
        this.knownShape = known;
        return this;
    }

    public Rotation rotation() {
        return rotation;
    }

    public Mirror mirror() {
        return mirror;
    }

    public boolean ignoreEntities() {
        return ignoreEntities;
    }
}
