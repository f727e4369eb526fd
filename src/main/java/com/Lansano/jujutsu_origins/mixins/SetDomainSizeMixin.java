package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.procedures.SetdomainblockProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Replaces SetdomainblockProcedure's choice of block type for each position of a domain.
 *
 *   domainType == 4 : lower half filled with a ring of type 3 at the edge and a type 7 layer
 *                     five blocks below the centre; upper half hollow with a type 2 shell
 *   domainType == 2 : terraced terrain with a sunken ring, raised steps and radial falls (8),
 *                     floors mixed from types 1/2/9/10
 *   otherwise       : filled lower half, hollow upper half with a type 2 shell
 */
@Mixin(value = SetdomainblockProcedure.class, remap = false)
public class SetDomainSizeMixin {

    /**
     * Decide what type a domain position gets. `hr` = domain radius, `intDist` = int distance
     * to the centre, `dx`/`dz` = horizontal offset from the centre, `mix` = per-position noise.
     */
    @Overwrite
    private static int determineTargetType(
            long centerY, long targetY, int domainType, int intDist,
            boolean curIsDomainBlock, int dx, int dz, int mix, int hr) {
        // Rows at the centre height count as the upper half.
        boolean below = targetY < centerY;
        boolean aboveOrEqual = !below;
        if (domainType == 4) {
            // Type 4 lower half with hr = 10: distances 9 and 10 give 3, and inside that ring the
            // row five below the centre gives 7.
            if (below && intDist < hr + 1) {
                if (intDist >= hr - 1) return 3;
                if (targetY == centerY - 5) return 7;
                if (targetY > centerY - 5) return 1;
                return 1;
            }
            // In the upper half, distances below hr-2 give 0, hr-2 and hr-1 give 2, and anything
            // farther gives 3. With hr = 10 that is 0 up to 7 and 2 at 8–9.
            if (aboveOrEqual && intDist < hr - 2) return 0;
            if (aboveOrEqual && intDist < hr) return 2;
            return 3;
        }
        if (domainType == 2) {
            // The rim from hr-1 outward is 3 at every height, checked before anything else in this
            // type.
            if (intDist >= hr - 1) return 3;
            if (aboveOrEqual && intDist >= hr - 2) { // dome shell
                // The shell splits by noise: 0–29 gives 9, 30–59 gives 10, and the rest gives 2.
                int r = Math.abs(mix) % 100;
                if (r < 30) return 9;
                if (r < 60) return 10;
                return 2;
            }
            // Horizontal distance with a small per-column jitter.
            double hDist = Math.sqrt(dx * dx + dz * dz);
            // The column hash is masked non-negative. Its value mod 100, divided by 100, minus 0.5
            // shifts the radius by between -0.5 and +0.49.
            int mix2D = (dx * 73856093 ^ dz * 83492791) & 0x7fffffff;
            double noisyHDist = hDist + mix2D % 100 / 100.0 - 0.5;
            // Ring radii as fractions of the domain radius.
            double rGround = hr * 7.0 / 18.0;
            double rFence = hr * 8.0 / 18.0;
            double rShore = hr * 9.0 / 18.0;
            double rSea = hr * 11.0 / 18.0;
            double rStep1 = hr * 13.0 / 18.0;
            double rStep2 = hr * 16.0 / 18.0;
            int terrainY;
            if (noisyHDist < rGround) {
                terrainY = (int) centerY - 1;
            } else if (noisyHDist < rFence) {
                terrainY = (int) centerY;
            } else if (noisyHDist < rShore) {
                terrainY = (int) centerY - 1;
            } else if (noisyHDist < rSea) {
                // Sunken ring, deepening outward up to maxDepth.
                int depth = 1 + (int) ((noisyHDist - rShore) * 1.5);
                int maxDepth = Math.max(3, 1 + (int) ((rSea - rShore) * 1.5));
                if (depth > maxDepth) depth = maxDepth;
                terrainY = (int) centerY - 1 - depth;
            } else {
                // The outer steps sit at centre+2 up to rStep1, centre+6 up to rStep2, then
                // centre+hr at the rim.
                terrainY = noisyHDist < rStep1 ? (int) centerY + 2
                        : noisyHDist < rStep2 ? (int) centerY + 6 : (int) centerY + hr;
            }
            if (noisyHDist >= rShore) {
                // Eight narrow angular sectors carry lava falls down the steps.
                double angle = Math.atan2(dz, dx);
                int numFalls = 8;
                double noiseAngle = Math.cos(hDist * 0.5) * 0.01;
                // The angle is shifted to 0..2π and scaled to 0..8. A fall is where the fractional
                // part lies in 0.45–0.55, a tenth of each eighth, about 4.5 degrees wide.
                double sector = (angle + noiseAngle + Math.PI) / (2 * Math.PI) * numFalls;
                double sectorMod = sector - Math.floor(sector);
                boolean isLavaFall = sectorMod > 0.45 && sectorMod < 0.55;
                if (isLavaFall) {
                    // Unlike terrainY, everything inside rSea counts as centre-1 here, so falls in
                    // the sunken ring start one below the centre level.
                    int mySurfaceY = noisyHDist < rSea ? (int) centerY - 1
                            : noisyHDist < rStep1 ? (int) centerY + 2
                            : noisyHDist < rStep2 ? (int) centerY + 6 : (int) centerY + hr;
                    // The surfaces 1.2 inward and outward set the fall's reach. It runs from this
                    // surface down to just above the inner surface, plus one block on top where
                    // the outer ground is higher.
                    double inwardDist = noisyHDist - 1.2;
                    int inSurfaceY = inwardDist < rSea ? (int) centerY - 1
                            : inwardDist < rStep1 ? (int) centerY + 2
                            : inwardDist < rStep2 ? (int) centerY + 6 : (int) centerY + hr;
                    double outwardDist = noisyHDist + 1.2;
                    int outSurfaceY = outwardDist < rSea ? (int) centerY - 1
                            : outwardDist < rStep1 ? (int) centerY + 2
                            : outwardDist < rStep2 ? (int) centerY + 6 : (int) centerY + hr;
                    if (targetY == mySurfaceY) return 8;
                    if (targetY < mySurfaceY && targetY > inSurfaceY) return 8;
                    if (targetY == mySurfaceY + 1 && outSurfaceY > mySurfaceY) return 8;
                }
            }
            if (targetY > terrainY) {
                // Fill the sunken ring up to just below the centre level.
                if (noisyHDist >= rShore && noisyHDist < rSea && targetY <= centerY - 1) return 8;
                return 0;
            }
            if (noisyHDist < rGround) {
                int r = Math.abs(mix) % 100;
                if (r < 20) return 9;
                if (r < 40) return 10;
                return 1;
            }
            if (noisyHDist < rFence) {
                // The fence row at the centre height splits evenly between 9 and 10 by parity of
                // mix.
                if (targetY == centerY) return Math.abs(mix) % 2 == 0 ? 9 : 10;
                int r = Math.abs(mix) % 100;
                if (r < 20) return 9;
                if (r < 40) return 10;
                return 1;
            }
            if (noisyHDist < rSea) {
                int r = Math.abs(mix) % 100;
                if (r < 20) return 9;
                if (r < 40) return 10;
                return 1;
            }
            // Beyond rSea, rows other than centre and centre+1 are half 9 and half 10. Those two
            // rows add 10% type 2.
            if (targetY != centerY && targetY != centerY + 1) {
                int r = Math.abs(mix) % 100;
                if (r < 50) return 9;
                return 10;
            }
            int r = Math.abs(mix) % 100;
            if (r < 10) return 2;
            if (r < 55) return 9;
            return 10;
        }
        // The default lower half is 1 inside hr-1 and 3 from hr-1 outward. Its upper half follows
        // the same rule as type 4.
        if (below && intDist < hr - 1) return 1;
        if (below) return 3;
        if (aboveOrEqual && intDist < hr - 2) return 0;
        if (aboveOrEqual && intDist < hr) return 2;
        return 3;
    }

}
