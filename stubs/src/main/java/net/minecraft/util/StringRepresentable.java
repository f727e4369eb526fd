// Stand-in for Minecraft's StringRepresentable: only the members this mod calls.
package net.minecraft.util;

import java.util.function.Supplier;

public interface StringRepresentable {
    // getSerializedName
    String m_7912_();

    // fromEnum
    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> m_216439_(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    // Finds enum constants by their serialized name.
    class EnumCodec<E extends Enum<E> & StringRepresentable> {
        private final E[] values;

        EnumCodec(E[] values) {
            this.values = values;
        }

        // byName(name, fallback)
        public E m_262792_(String name, E fallback) {
            if (name != null) {
                for (E e : values) {
                    if (e.m_7912_().equals(name)) return e;
                }
            }
            return fallback;
        }
    }
}
