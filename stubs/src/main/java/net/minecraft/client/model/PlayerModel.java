// Stand-in for Minecraft's PlayerModel: only the members this mod calls.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        // Missing layers come back empty here, where Minecraft's getChild throws. Minecraft's
        // player model also has ear and cloak parts, which this stub lacks.
        this.f_103374_ = root.childOrEmpty("left_sleeve");
        this.f_103375_ = root.childOrEmpty("right_sleeve");
        this.f_103376_ = root.childOrEmpty("left_pants");
        this.f_103377_ = root.childOrEmpty("right_pants");
        this.f_103378_ = root.childOrEmpty("jacket");
    }

    public boolean isSlim() {
        return slim;
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> list = new ArrayList<>(super.parts());
        list.addAll(List.of(f_103374_, f_103375_, f_103376_, f_103377_, f_103378_));
        return list;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103374_.copyFrom(f_102812_);
        f_103375_.copyFrom(f_102811_);
        f_103376_.copyFrom(f_102814_);
        f_103377_.copyFrom(f_102813_);
        f_103378_.copyFrom(f_102810_);
    }
}
