// Stand-in for Forge's LazyOptional: a value made on first use, or none.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private NonNullSupplier<T> supplier;
    private T resolved;
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T getValue() {
        if (!valid || supplier == null) {
            return null;
        }
        // The supplier runs here without the lock that Forge's LazyOptional holds while it
        // resolves the value.
        if (resolved == null) {
            resolved = supplier.get();
            if (resolved == null) {
                throw new IllegalStateException("Supplier should not return null value");
            }
        }
        return resolved;
    }

    public boolean isPresent() {
        return supplier != null && valid;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        T value = getValue();
        if (value != null) {
            consumer.accept(value);
        }
    }

    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        if (!isPresent()) {
            return empty();
        }
        return LazyOptional.of(() -> mapper.apply(getValue()));
    }

    public Optional<T> resolve() {
        return isPresent() ? Optional.of(getValue()) : Optional.empty();
    }

    public T orElse(T other) {
        T value = getValue();
        return value != null ? value : other;
    }

    public T orElseGet(NonNullSupplier<? extends T> other) {
        T value = getValue();
        return value != null ? value : other.get();
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        T value = getValue();
        if (value != null) {
            return value;
        }
        throw exceptionSupplier.get();
    }

    /**
     * This only clears the valid flag; Forge's invalidate also calls the listeners added to it.
     */
    public void invalidate() {
        if (valid) {
            valid = false;
        }
    }
}
