// Stand-in for Minecraft's FlyingMoveControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    protected boolean verticalMovement() {
        return true;
    }

    // Flying mobs use their flying speed when they have one.
    @Override
    protected Attribute speedAttribute() {
        return mob.m_21204_().m_22171_(Attributes.f_22280_) ? Attributes.f_22280_ : Attributes.f_22279_;
    }
}
