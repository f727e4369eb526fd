// Stand-in for Minecraft's ArmorStand: only the members this mod calls.
package net.minecraft.world.entity.decoration;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public enum Part { HEAD, BODY, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG }

    private final Map<Part, Rotations> poses = new EnumMap<>(Part.class);
    private boolean showArms;
    private boolean noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public void m_31597_(Rotations rotations) {
        poses.put(Part.HEAD, rotations);
    }

    public void m_31616_(Rotations rotations) {
        poses.put(Part.BODY, rotations);
    }

    public void m_31623_(Rotations rotations) {
        poses.put(Part.LEFT_ARM, rotations);
    }

    public void m_31628_(Rotations rotations) {
        poses.put(Part.RIGHT_ARM, rotations);
    }

    public void m_31639_(Rotations rotations) {
        poses.put(Part.LEFT_LEG, rotations);
    }

    public void m_31651_(Rotations rotations) {
        poses.put(Part.RIGHT_LEG, rotations);
    }

    public void m_31675_(boolean showArms) {
        this.showArms = showArms;
    }

    public void m_31678_(boolean noBasePlate) {
        this.noBasePlate = noBasePlate;
    }

    /**
     * Gives null for a part never set, where Minecraft's armour stand starts each part at a
     * default pose.
     */
    public Rotations pose(Part part) {
        return poses.get(part);
    }
}
