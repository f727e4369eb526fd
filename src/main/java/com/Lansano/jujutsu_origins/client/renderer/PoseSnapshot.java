/*
 * Records the rotation and offset of the twelve player-model parts, along with body yaw, head yaw,
 * pitch and the two limb-swing values, so that one pose can be replayed onto a model on later
 * frames. The afterimage renderer poses the model from the local player, calls capture once and
 * stores the result, then calls apply on every frame before drawing. The five scalar values are
 * not written into the model. The renderer reads them through the getters to orient the pose stack
 * and to drive the armour layer.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.NaobitoAfterimageEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

public class PoseSnapshot {

    // Per-part: [xRot, yRot, zRot, x, y, z]
    private final float[] head           = new float[6];
    private final float[] hat            = new float[6];
    private final float[] body           = new float[6];
    private final float[] jacket         = new float[6];
    private final float[] rightArm       = new float[6];
    private final float[] rightSleeve    = new float[6];
    private final float[] leftArm        = new float[6];
    private final float[] leftSleeve     = new float[6];
    private final float[] rightLeg       = new float[6];
    private final float[] rightPants     = new float[6];
    private final float[] leftLeg        = new float[6];
    private final float[] leftPants      = new float[6];

    /**
     * These whole-body values are stored exactly as passed, with no angle wrapping. For example, a
     * body yaw of 370 stays 370 and reaches the caller's 180 minus yaw rotation unchanged.
     */
    private float yBodyRot;
    private float yHeadRot;
    private float xRot;
    private float limbSwing;
    private float limbSwingAmount;

    /**
     * The model must already be posed when this is called, because the values are read straight
     * from its parts. The values are copied into the arrays, so posing the shared model again
     * afterwards leaves the snapshot unchanged.
     */
    public static PoseSnapshot capture(PlayerModel<NaobitoAfterimageEntity> m,
                                       float yBodyRot, float yHeadRot, float xRot,
                                       float limbSwing, float limbSwingAmount) {
        PoseSnapshot s = new PoseSnapshot();
        s.yBodyRot        = yBodyRot;
        s.yHeadRot        = yHeadRot;
        s.xRot            = xRot;
        s.limbSwing       = limbSwing;
        s.limbSwingAmount = limbSwingAmount;
        copy(s.head,        m.f_102808_);
        copy(s.hat,         m.f_102809_);
        copy(s.body,        m.f_102810_);
        copy(s.jacket,      m.f_103378_);
        copy(s.rightArm,    m.f_102811_);
        copy(s.rightSleeve, m.f_103375_);
        copy(s.leftArm,     m.f_102812_);
        copy(s.leftSleeve,  m.f_103374_);
        copy(s.rightLeg,    m.f_102813_);
        copy(s.rightPants,  m.f_103377_);
        copy(s.leftLeg,     m.f_102814_);
        copy(s.leftPants,   m.f_103376_);
        return s;
    }

    /**
     * The index order here must match apply below. If the two differ, a round trip would mix up
     * rotations and offsets.
     */
    private static void copy(float[] dst, ModelPart part) {
        dst[0] = part.f_104203_; dst[1] = part.f_104204_; dst[2] = part.f_104205_;
        dst[3] = part.f_104200_; dst[4] = part.f_104201_; dst[5] = part.f_104202_;
    }

    /**
     * Overwrites all twelve captured parts, which replaces whatever pose the shared model kept
     * from an earlier frame or entity. Parts not listed here keep their current values.
     */
    public void apply(PlayerModel<NaobitoAfterimageEntity> m) {
        apply(m.f_102808_, head);
        apply(m.f_102809_, hat);
        apply(m.f_102810_, body);
        apply(m.f_103378_, jacket);
        apply(m.f_102811_, rightArm);
        apply(m.f_103375_, rightSleeve);
        apply(m.f_102812_, leftArm);
        apply(m.f_103374_, leftSleeve);
        apply(m.f_102813_, rightLeg);
        apply(m.f_103377_, rightPants);
        apply(m.f_102814_, leftLeg);
        apply(m.f_103376_, leftPants);
    }

    private static void apply(ModelPart part, float[] src) {
        part.f_104203_ = src[0]; part.f_104204_ = src[1]; part.f_104205_ = src[2];
        part.f_104200_ = src[3]; part.f_104201_ = src[4]; part.f_104202_ = src[5];
    }

    public float getYBodyRot()        { return yBodyRot; }
    public float getYHeadRot()        { return yHeadRot; }
    public float getXRot()            { return xRot; }
    public float getLimbSwing()       { return limbSwing; }
    public float getLimbSwingAmount() { return limbSwingAmount; }
}
