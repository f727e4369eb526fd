// Stand-in for Minecraft's RandomSource: only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        // The game's create() returns its own LegacyRandomSource with a generated seed, while this
        // stub wraps a new java.util.Random instead.
        return new Plain(new Random());
    }

    boolean m_188499_();

    double m_188500_();

    float m_188501_();

    int m_188502_();

    int m_188503_(int bound);

    long m_188505_();

    // A RandomSource backed by java.util.Random.
    final class Plain implements RandomSource {
        private final Random random;

        public Plain(Random random) {
            this.random = random;
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public int m_188502_() {
            return random.nextInt();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }
    }
}
