// Stand-in for Forge's ForgeConfigSpec (host): typed values over a night-config document, checked and corrected against their defaults; getSpec() holds each value's ValueSpec.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.utils.UnmodifiableConfigWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec extends UnmodifiableConfigWrapper<UnmodifiableConfig> implements IConfigSpec<ForgeConfigSpec> {
    private final Map<List<String>, String> levelComments;
    private final List<ConfigValue<?>> values;
    private CommentedConfig childConfig;
    private boolean correcting;

    private ForgeConfigSpec(UnmodifiableConfig storage, Map<List<String>, String> levelComments, List<ConfigValue<?>> values) {
        super(storage);
        this.levelComments = levelComments;
        this.values = values;
    }

    public UnmodifiableConfig getSpec() { return config; }

    /** The values themselves (ConfigValue objects), each at its dotted path. */
    public UnmodifiableConfig getValues() {
        Config byPath = Config.inMemory();
        values.forEach(value -> byPath.set(value.path, value));
        return byPath.unmodifiable();
    }
    public boolean isLoaded() { return childConfig != null; }

    @Override public void acceptConfig(CommentedConfig data) {
        childConfig = data;
        if (data != null && !isCorrect(data)) {
            correct(data);
            if (data instanceof FileConfig file) file.save();
        }
        afterReload();
    }

    @Override public boolean isCorrecting() { return correcting; }
    /**
     * Only the spec's own values are checked here, so keys in the document beyond them never make
     * it incorrect, and correct leaves them in place; Forge's check and correction also remove
     * such keys.
     */
    @Override public boolean isCorrect(CommentedConfig data) { return values.stream().allMatch(value -> value.valid(data.get(value.path))); }

    /** Puts the default in place of each missing or invalid value and writes the comments; returns how many values it replaced. */
    @Override public int correct(CommentedConfig data) {
        correcting = true;
        try {
            int replaced = 0;
            for (ConfigValue<?> value : values) {
                if (!value.valid(data.get(value.path))) {
                    // An out-of-range number also gets the default here, whereas Forge clamps it
                    // to the nearer bound of its range, so 150 with a range of 0 to 100 becomes
                    // 100 there.
                    data.set(value.path, value.storedDefault());
                    replaced++;
                }
                if (value.comment != null) data.setComment(value.path, value.comment);
            }
            levelComments.forEach(data::setComment);
            return replaced;
        } finally {
            correcting = false;
        }
    }

    @Override public void afterReload() { values.forEach(ConfigValue::clearCache); }

    public void save() { if (childConfig instanceof FileConfig file) file.save(); }

    public static class Builder {
        private final Config storage = Config.inMemory();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;
        private boolean worldRestart;

        /** A later call replaces the pending comment; it belongs to the next value or section. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Flags the next value as taking effect only when the world loads again. */
        public Builder worldRestart() {
            worldRestart = true;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) levelComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(storage, Map.copyOf(levelComments), List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(List<String> path, Function<List<String>, V> factory) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            V value = factory.apply(List.copyOf(full));
            value.comment = comment;
            value.worldRestart = worldRestart;
            comment = null;
            worldRestart = false;
            storage.set(value.path, new ValueSpec(value));
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, stored -> stored != null && defaultValue.getClass().isInstance(stored));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(split(path), full -> new ConfigValue<>(full, () -> defaultValue, validator));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(split(path), full -> new BooleanValue(full, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = add(split(path), full -> new IntValue(full, defaultValue, min, max));
            value.range(min, max);
            return value;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            DoubleValue value = add(split(path), full -> new DoubleValue(full, defaultValue, min, max));
            value.range(min, max);
            return value;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultValue, Predicate<Object> elementValidator) {
            // A list with any bad element is replaced whole by the default here; Forge's
            // correction drops only the bad elements and keeps the rest.
            return add(path, full -> new ConfigValue<>(full, defaultValue, stored -> stored instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return defineEnum(path, defaultValue, Arrays.asList(defaultValue.getDeclaringClass().getEnumConstants()));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, Collection<V> acceptable) {
            return add(split(path), full -> new EnumValue<>(full, defaultValue, Set.copyOf(acceptable)));
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        String comment;
        boolean worldRestart;
        private Range<?> range;
        private ForgeConfigSpec spec;
        private T cached;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        @Override public T get() {
            if (spec == null || spec.childConfig == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            // A value missing from the loaded document comes back null here, and the Integer and
            // Double values throw on it in convert; Forge falls back to the default instead.
            if (cached == null) cached = convert(spec.childConfig.get(path));
            return cached;
        }

        public T getDefault() { return defaultSupplier.get(); }

        <V extends Comparable<? super V>> void range(V min, V max) { range = new Range<>(min, max); }


        public void set(T value) {
            spec.childConfig.set(path, stored(value));
            cached = value;
        }

        public void clearCache() { cached = null; }

        boolean valid(Object stored) { return validator.test(stored); }

        Object storedDefault() { return stored(getDefault()); }

        /** The form written into the document. */
        Object stored(T value) { return value instanceof List<?> list ? new ArrayList<>(list) : value; }

        @SuppressWarnings("unchecked")
        T convert(Object stored) { return (T) stored; }
    }

    /** What the spec knows of one value: its comment, default, range, restart flag and check; the leaves of getSpec(). */
    public static class ValueSpec {
        private final ConfigValue<?> value;

        ValueSpec(ConfigValue<?> value) { this.value = value; }

        public String getComment() { return value.comment; }
        public Object getDefault() { return value.getDefault(); }
        /** Null for a value defined without a range. */
        public Range<?> getRange() { return value.range; }
        public boolean needsWorldRestart() { return value.worldRestart; }
        /** Whether a value in its stored form (an enum by name) is acceptable. */
        public boolean test(Object stored) { return value.valid(stored); }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final V min, max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() { return min; }
        public V getMax() { return max; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        /**
         * Only a Boolean passes here; Forge also accepts the strings true and false, in any case.
         */
        BooleanValue(List<String> path, boolean defaultValue) { super(path, () -> defaultValue, stored -> stored instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, stored -> (stored instanceof Integer || stored instanceof Long) && ((Number) stored).longValue() >= min && ((Number) stored).longValue() <= max);
        }

        @Override Integer convert(Object stored) { return ((Number) stored).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, stored -> stored instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override Double convert(Object stored) { return ((Number) stored).doubleValue(); }
    }

    /** Stored by constant name; names are matched ignoring case. */
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue, Set<T> acceptable) {
            super(path, () -> defaultValue, stored -> acceptable.stream().anyMatch(value -> value == byName(defaultValue.getDeclaringClass(), stored)));
            this.type = defaultValue.getDeclaringClass();
        }

        private static <T extends Enum<T>> T byName(Class<T> type, Object stored) {
            if (type.isInstance(stored)) return type.cast(stored);
            if (stored instanceof String name)
                for (T constant : type.getEnumConstants()) if (constant.name().equalsIgnoreCase(name)) return constant;
            return null;
        }

        @Override Object stored(T value) { return value.name(); }
        @Override T convert(Object stored) { return byName(type, stored); }
    }
}
