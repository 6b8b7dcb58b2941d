// Stand-in for NeoForge's ModConfigSpec: sections, comments, defaults and ranges, read from a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> comments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** Writes a missing file with defaults and comments; a value missing, of the wrong type or out of range reads as its default. */
    public void load(Path file) {
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                CommentedConfig defaults = TomlFormat.newConfig(LinkedHashMap::new);
                values.forEach(value -> defaults.set(value.path, value.defaultValue));
                comments.forEach(defaults::setComment);
                TomlFormat.instance().createWriter().write(defaults, file, WritingMode.REPLACE);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        CommentedConfig config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
        // An existing file is never rewritten here, so missing or invalid entries only read as
        // defaults in memory, whereas NeoForge corrects such entries and saves the fixed file.
        values.forEach(value -> value.read(config.get(value.path)));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            takeComment(String.join(".", section));
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(comments));
        }

        private String path(String name) {
            String path = section.isEmpty() ? name : String.join(".", section) + "." + name;
            takeComment(path);
            return path;
        }

        private void takeComment(String path) {
            if (pendingComment != null) comments.put(path, " " + pendingComment);
            pendingComment = null;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Class<T> type;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(String path, T defaultValue, Class<T> type, Predicate<T> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
            this.valid = valid;
            this.value = defaultValue;
        }

        /**
         * Gives the default before any load, whereas NeoForge's get throws until the config is
         * loaded.
         */
        public T get() {
            return value;
        }

        private void read(Object raw) {
            Object converted = type == Double.class && raw instanceof Number number ? number.doubleValue() : raw;
            value = type.isInstance(converted) && valid.test(type.cast(converted)) ? type.cast(converted) : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class, value -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer.class, value -> value >= min && value <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, Double.class, value -> value >= min && value <= max);
        }
    }
}
