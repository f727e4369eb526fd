// Stand-in for Minecraft's Vec3: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;

public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    // atCenterOf
    public static Vec3 m_82512_(Vec3i v) {
        return new Vec3(v.m_123341_() + 0.5, v.m_123342_() + 0.5, v.m_123343_() + 0.5);
    }

    // directionFromRotation(xRot, yRot), in degrees
    public static Vec3 m_82498_(float xRot, float yRot) {
        float cy = Mth.m_14089_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float sy = Mth.m_14031_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float cx = -Mth.m_14089_(-xRot * ((float) Math.PI / 180F));
        float sx = Mth.m_14031_(-xRot * ((float) Math.PI / 180F));
        return new Vec3(sy * cx, sx, cy * cx);
    }

    public Vec3 m_82546_(Vec3 v) {
        return m_82520_(-v.f_82479_, -v.f_82480_, -v.f_82481_);
    }

    public Vec3 m_82549_(Vec3 v) {
        return m_82520_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    public Vec3 m_82490_(double f) {
        return m_82542_(f, f, f);
    }

    public Vec3 m_82542_(double x, double y, double z) {
        return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z);
    }

    public Vec3 m_82541_() {
        double len = Math.sqrt(f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_);
        return len < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }

    public double m_82526_(Vec3 v) {
        return f_82479_ * v.f_82479_ + f_82480_ * v.f_82480_ + f_82481_ * v.f_82481_;
    }

    public Vec3 m_82537_(Vec3 v) {
        return new Vec3(f_82480_ * v.f_82481_ - f_82481_ * v.f_82480_,
                f_82481_ * v.f_82479_ - f_82479_ * v.f_82481_,
                f_82479_ * v.f_82480_ - f_82480_ * v.f_82479_);
    }

    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    public double m_82556_() {
        return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
    }

    public double m_82554_(Vec3 v) {
        return Math.sqrt(m_82557_(v));
    }

    public double m_82557_(Vec3 v) {
        double dx = v.f_82479_ - f_82479_, dy = v.f_82480_ - f_82480_, dz = v.f_82481_ - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    // lerp(to, delta)
    public Vec3 m_165921_(Vec3 to, double delta) {
        return new Vec3(Mth.m_14139_(delta, f_82479_, to.f_82479_), Mth.m_14139_(delta, f_82480_, to.f_82480_),
                Mth.m_14139_(delta, f_82481_, to.f_82481_));
    }

    // yRot(angle in radians)
    public Vec3 m_82524_(float angle) {
        float c = Mth.m_14089_(angle);
        float s = Mth.m_14031_(angle);
        return new Vec3(f_82479_ * c + f_82481_ * s, f_82480_, f_82481_ * c - f_82479_ * s);
    }

    @Override
    public double m_7096_() {
        return f_82479_;
    }

    @Override
    public double m_7098_() {
        return f_82480_;
    }

    @Override
    public double m_7094_() {
        return f_82481_;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0
                && Double.compare(v.f_82480_, f_82480_) == 0 && Double.compare(v.f_82481_, f_82481_) == 0;
    }

    @Override
    public int hashCode() {
        // Hash values differ from the game's Vec3, which folds each coordinate's bits to an int
        // before multiplying by 31; equal vectors still hash alike here.
        long h = Double.doubleToLongBits(f_82479_);
        h = 31 * h + Double.doubleToLongBits(f_82480_);
        h = 31 * h + Double.doubleToLongBits(f_82481_);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
