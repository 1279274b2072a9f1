/*
 * Builds per-module feature switches on a Forge config builder. Each switch is a three-state
 * setting: TRUE and FALSE are explicit, and DEFAULT defers to a profile or a supplied switch. A
 * module either defines its own profile key or follows a core profile supplier, and profile()
 * resolves that choice. Each Option falls back to declared defaults until the spec is bound and
 * loaded. bind registers the finished spec in a shared identity map, so forSpec can find the
 * config from either the spec or its migrating wrapper.
 */
package thaumcraft.api.config;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

public class RevivalConfig {
    /**
     * Holds one flag per profile, read by in when an option is left at DEFAULT.
     */
    public record Defaults(boolean everything, boolean easiest, boolean hardest, boolean vanilla) {
        /**
         * Example: BENEFIT is on under Everything and Easiest and off under Hardest and Vanilla;
         * CHALLENGE and RESEARCH hold identical flags.
         */
        public static final Defaults BENEFIT = new Defaults(true, true, false, false);
        public static final Defaults CHALLENGE = new Defaults(true, false, true, false);
        public static final Defaults CONVENIENCE = new Defaults(true, true, true, false);
        public static final Defaults RESEARCH = new Defaults(true, false, true, false);

        /** Evaluate a concrete profile without following another core. */
        public boolean in(RevivalProfile profile) {
            return switch (profile) {
                // FOLLOW_CORE shares the Everything flag, so a follow that is not resolved reads
                // as the full design.
                case FOLLOW_CORE, EVERYTHING -> everything;
                case EASIEST -> easiest;
                case HARDEST -> hardest;
                case VANILLA -> vanilla;
            };
        }

        /**
         * Text added to the config comment of each profile-driven feature.
         */
        public String mapping() {
            return "Everything=" + everything + ", Easiest=" + easiest + ", Hardest=" + hardest + ", Vanilla=" + vanilla;
        }
    }

    /**
     * Identity keys mean a lookup needs the exact spec instance passed to bind, not an equal one.
     */
    private static final Map<ForgeConfigSpec, RevivalConfig> REGISTERED = new IdentityHashMap<>();

    public static synchronized RevivalConfig forSpec(Object candidate) {
        // A migrating wrapper is unwrapped to its delegate, because bind stores the plain
        // ForgeConfigSpec.
        if (candidate instanceof MigratingConfigSpec migration) candidate = migration.delegate();
        return REGISTERED.get(candidate);
    }
    private final ForgeConfigSpec.Builder builder;
    private final Supplier<RevivalProfile> core;
    private final Map<String, Option> options = new LinkedHashMap<>();
    /**
     * Null until bind, and while it is null every read falls back to declared defaults.
     */
    private ForgeConfigSpec spec;

    /**
     * Null for modules built with the follow-only constructor.
     */
    public final ForgeConfigSpec.EnumValue<RevivalProfile> global;

    /** Module with its own profile; addons may additionally follow the core module. */
    public RevivalConfig(ForgeConfigSpec.Builder builder, boolean addon, Supplier<RevivalProfile> core) {
        this.builder = builder;
        this.core = core;
        // Only addons may choose FOLLOW_CORE; a core module leaves it out of the allowed values.
        List<RevivalProfile> allowed = addon ? List.of(RevivalProfile.values())
                : List.of(RevivalProfile.EVERYTHING, RevivalProfile.VANILLA,
                RevivalProfile.EASIEST, RevivalProfile.HARDEST);
        global = builder.comment(
                "重制版新增功能默认策略；不改变原版玩法配置、要素兼容或必要现代适配。逐项 TRUE/FALSE 优先于全局。",
                "Everything 完整设计；Vanilla 关闭新增玩法；Easiest 偏向便利；Hardest 偏向挑战。附属 FOLLOW_CORE 跟随本体。",
                "Profile for additions only; legacy gameplay, aspect compatibility and necessary modern adaptations are unaffected.",
                "Everything: full design; Vanilla: no additions; Easiest: benefits; Hardest: challenges. Addons default to FOLLOW_CORE.",
                "Explicit per-feature TRUE/FALSE overrides this profile. Restart the world/server after editing / 修改后重启世界或服务器。")
                .worldRestart()
                .defineEnum("revival_features.global", addon ? RevivalProfile.FOLLOW_CORE : RevivalProfile.EVERYTHING, allowed);
    }

    /** Module without its own profile; it follows the core profile. */
    public RevivalConfig(ForgeConfigSpec.Builder builder, Supplier<RevivalProfile> core) {
        this.builder = builder;
        this.core = core;
        // No profile key is defined here; profile() then takes the core supplier's value.
        global = null;
    }

    public void bind(ForgeConfigSpec spec) {
        // A null spec throws before anything is registered.
        this.spec = Objects.requireNonNull(spec);
        synchronized (RevivalConfig.class) {
            REGISTERED.put(spec, this);
        }
    }

    /** Config values can only be read once the spec is bound and loaded. */
    public boolean loaded() {
        return spec != null && spec.isLoaded();
    }

    public RevivalProfile profile() {
        // Follow-only modules read core on every call, so they pick up later changes to the core
        // profile.
        if (global == null) return core.get().resolve(RevivalProfile.EVERYTHING);
        // Before loading, the declared default is used because the stored value cannot be read
        // yet.
        RevivalProfile selected = loaded() ? global.get() : global.getDefault();
        // FOLLOW_CORE passes the core supplier's profile to resolve, and any other choice is
        // resolved against itself.
        return selected.resolve(selected == RevivalProfile.FOLLOW_CORE ? core.get() : selected);
    }

    /** Define a feature whose DEFAULT follows the module profile through {@code defaults}. */
    public Option feature(String path, String chinese, String english, Defaults defaults) {
        // Paths must be unique within a module; the check runs before defineEnum, so a duplicate
        // leaves the builder unchanged.
        if (options.containsKey(path)) throw new IllegalArgumentException("Duplicate revival feature " + path);
        ForgeConfigSpec.EnumValue<FeatureSetting> value = builder.comment(chinese, english,
                        "初始 DEFAULT；DEFAULT 跟随本模块全局模式；TRUE 启用；FALSE 关闭。必要依赖仍须满足。",
                        "Initial DEFAULT; DEFAULT follows this module's profile; TRUE enables; FALSE disables. Required dependencies still apply.",
                        "默认映射 / DEFAULT mapping: " + defaults.mapping(),
                        "修改后重启世界或服务器 / Restart the world/server after editing.")
                .worldRestart()
                .defineEnum("revival_features." + path, FeatureSetting.DEFAULT);
        Option option = new Option(path, value, defaults);
        options.put(path, option);
        return option;
    }

    /** Define a feature whose DEFAULT follows {@code defaultValue} instead of the profile. */
    public Option feature(String path, String chinese, String english, BooleanSupplier defaultValue) {
        if (options.containsKey(path)) throw new IllegalArgumentException("Duplicate revival feature " + path);
        ForgeConfigSpec.EnumValue<FeatureSetting> value = builder.comment(chinese, english,
                        "初始 DEFAULT；DEFAULT 跟随上述功能开关；TRUE 启用；FALSE 关闭。",
                        "Initial DEFAULT; DEFAULT follows the feature described above; TRUE enables; FALSE disables.",
                        "修改后重启客户端 / Restart the client after editing.")
                .worldRestart()
                .defineEnum("revival_features." + path, FeatureSetting.DEFAULT);
        // With defaultValue set, getAsBoolean never consults these all-true defaults.
        Option option = new Option(path, value, new Defaults(true, true, true, true));
        option.defaultValue = Objects.requireNonNull(defaultValue);
        options.put(path, option);
        return option;
    }

    public Map<String, Option> options() {
        return Collections.unmodifiableMap(options);
    }

    public Option option(String key) {
        Option option = options.get(key);
        if (option == null) throw new IllegalArgumentException("Unknown revival feature " + key);
        return option;
    }

    public class Option implements BooleanSupplier, Supplier<Boolean> {
        /**
         * Set only by the supplier-based feature overload; when it is null, DEFAULT follows the
         * profile.
         */
        private BooleanSupplier defaultValue;
        private final String key;
        public final ForgeConfigSpec.EnumValue<FeatureSetting> setting;
        public final Defaults defaults;

        protected Option(String key, ForgeConfigSpec.EnumValue<FeatureSetting> setting, Defaults defaults) {
            this.key = key;
            this.setting = setting;
            this.defaults = defaults;
        }

        public String key() {
            return key;
        }

        public String path() {
            return "revival_features." + key;
        }

        public FeatureSetting configured() {
            // Before the owning spec is loaded, this returns the declared DEFAULT.
            return loaded() ? setting.get() : setting.getDefault();
        }

        @Override public boolean getAsBoolean() {
            FeatureSetting cfg = configured();
            if (cfg == FeatureSetting.TRUE) return true;
            if (cfg == FeatureSetting.FALSE) return false;
            // Example: DEFAULT with BENEFIT defaults under a HARDEST profile gives false. The
            // profile is worked out again on each call.
            return defaultValue == null ? defaults.in(profile()) : defaultValue.getAsBoolean();
        }

        @Override public Boolean get() {
            return getAsBoolean();
        }

        public void set(boolean enabled) {
            // Writes an explicit value, which then overrides the profile; only the enum overload
            // can restore DEFAULT.
            setting.set(enabled ? FeatureSetting.TRUE : FeatureSetting.FALSE);
        }

        public void set(FeatureSetting value) {
            setting.set(value);
        }
    }

    /** Group of options that is enabled when any member is enabled. */
    public static class LegacyGroup implements BooleanSupplier {
        private final List<Option> options;

        public LegacyGroup(Option... options) {
            // List.of copies the array and rejects null members.
            this.options = List.of(options);
        }

        public Boolean get() {
            return getAsBoolean();
        }

        @Override public boolean getAsBoolean() {
            // Stops at the first enabled option, and an empty group is false.
            for (int i = 0, n = options.size(); i < n; i++) if (options.get(i).getAsBoolean()) return true;
            return false;
        }

        /** Sets every member to the given value. */
        public void set(boolean value) {
            // Writes an explicit TRUE or FALSE into each member, replacing any DEFAULT.
            options.forEach(option -> option.set(value));
        }

        public List<Option> options() {
            return options;
        }
    }
}
