// Stand-in for Forge's ForgeConfigSpec: typed values with defaults that can be set, read and saved.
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

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<String, ConfigValue<?>> values;
    private Path configFile;
    private int saveCount;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public Map<String, ConfigValue<?>> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /** Where save() writes; the launcher sets it when it loads the configs (none means memory only). */
    public void setConfigFile(Path file) {
        configFile = file;
    }

    public Path getConfigFile() {
        return configFile;
    }

    public int getSaveCount() {
        return saveCount;
    }

    /** Writes every value as a "path = value" line when a file is set. */
    public void save() {
        saveCount++;
        if (configFile == null) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, ConfigValue<?>> e : values.entrySet()) {
            lines.add(e.getKey() + " = " + e.getValue().get());
        }
        try {
            if (configFile.getParent() != null) {
                Files.createDirectories(configFile.getParent());
            }
            Files.write(configFile, lines);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Reads values written by save(); lines for unknown paths or with bad values are skipped. */
    public void load() {
        if (configFile == null || !Files.exists(configFile)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(configFile)) {
                int eq = line.indexOf('=');
                if (eq < 0 || line.trim().startsWith("#")) {
                    continue;
                }
                ConfigValue<?> v = values.get(line.substring(0, eq).trim());
                if (v != null) {
                    v.parse(line.substring(eq + 1).trim());
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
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

        abstract void parse(String text);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        @Override
        void parse(String text) {
            if (text.equals("true") || text.equals("false")) {
                set(Boolean.parseBoolean(text));
            }
        }
    }

    /** A number in a range: a read value outside the range gives the default, an unreadable one is ignored. */
    abstract static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min;
        private final T max;
        private final Function<String, T> parser;

        RangedValue(T defaultValue, T min, T max, Function<String, T> parser) {
            super(defaultValue);
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        @Override
        void parse(String text) {
            try {
                T v = parser.apply(text);
                set(v.compareTo(min) < 0 || v.compareTo(max) > 0 ? getDefault() : v);
            } catch (NumberFormatException ignored) {
                // keep the current value
            }
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, min, max, Integer::parseInt);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, min, max, Double::parseDouble);
        }
    }
}
