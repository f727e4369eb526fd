// Stand-in for Forge's ForgeConfigSpec: typed values with defaults that can be set and read, kept in a TOML file (night-config).
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<String, ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public Map<String, ConfigValue<?>> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * Reads the values from the TOML file: a missing value, or one of the wrong type or out of its range, takes its
     * default. The file is then written back whole, so a missing file is written with the defaults.
     */
    @Override
    public void load(Path path) {
        // In this stub the spec opens, corrects and rewrites its own file; Forge's spec reads no
        // file itself, because the mod config system loads the file and hands the config to the
        // spec.
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        file.load();
        for (ConfigValue<?> v : values.values()) {
            v.accept(file.get(v.path));
        }
        save();
    }

    /** Writes every value, with its comment, to the file loaded from (none yet means memory only). */
    public void save() {
        if (file == null) {
            return;
        }
        for (ConfigValue<?> v : values.values()) {
            file.set(v.path, v.get());
            if (v.comment != null) {
                file.setComment(v.path, v.comment);
            }
        }
        file.save();
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> pending = new ArrayList<>();
        private String comment;

        public Builder() {
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than pushed");
            }
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            String full = path.isEmpty() ? name : String.join(".", path) + "." + name;
            value.path = full;
            value.comment = comment;
            comment = null;
            if (values.put(full, value) != null) {
                throw new IllegalStateException("Duplicate config key " + full);
            }
            pending.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            for (ConfigValue<?> v : pending) {
                v.spec = spec;
            }
            pending.clear();
            return spec;
        }
    }

    public abstract static class ConfigValue<T> {
        private final T defaultValue;
        private T value;
        String path;
        String comment;
        ForgeConfigSpec spec;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /**
         * Here only the in-memory value changes, even before any file is loaded; Forge's set fails
         * when no config is loaded yet, and otherwise writes the value into the loaded config.
         */
        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        /** Takes the value read from the file, or the default when it is missing or unfit. */
        abstract void accept(Object read);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        @Override
        void accept(Object read) {
            set(read instanceof Boolean b ? b : getDefault());
        }
    }

    /** A number in a range: a read value that is not such a number, or is outside the range, gives the default. */
    abstract static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min;
        private final T max;
        private final Function<Object, T> parser;

        RangedValue(T defaultValue, T min, T max, Function<Object, T> parser) {
            super(defaultValue);
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        @Override
        void accept(Object read) {
            T v = parser.apply(read);
            set(v == null || v.compareTo(min) < 0 || v.compareTo(max) > 0 ? getDefault() : v);
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, min, max, read -> read instanceof Integer i ? i : null);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, min, max, read -> read instanceof Number n ? n.doubleValue() : null);
        }
    }
}
