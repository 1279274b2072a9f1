/*
 * Wraps a Forge config spec so that old config data is migrated before the wrapped spec validates
 * or loads it. Builder-style calls register key moves with optional value transforms, fixed values
 * for configs that already exist, and a previous file to import when the current data is empty.
 * needsMigration detects pending work. migrate imports, applies moves and defaults, then removes
 * old keys, and acceptConfig and correct run it before the delegate.
 */
package thaumcraft.api.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.utils.UnmodifiableConfigWrapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigFileTypeHandler;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class MigratingConfigSpec extends UnmodifiableConfigWrapper<UnmodifiableConfig> implements IConfigSpec<MigratingConfigSpec> {
    private final ForgeConfigSpec delegate;
    public ForgeConfigSpec delegate() { return delegate; }
    private record Rule(String source, String target, Function<Object, Object> transform) {
    }

    private record ExistingDefault(String target, Object value, String marker) {
    }

    private final List<Rule> rules = new ArrayList<>();
    private final List<ExistingDefault> existingDefaults = new ArrayList<>();
    /**
     * Evaluated only when importPath runs, not at registration.
     */
    private Supplier<Path> previousFile;
    /**
     * When this is set and the data is file-backed, it takes precedence over previousFile.
     */
    private String previousSibling;

    public MigratingConfigSpec(ForgeConfigSpec delegate) {
        super(delegate.getSpec());
        this.delegate = delegate;
    }

    public MigratingConfigSpec fromCommon(String name) {
        return fromFile(() -> FMLPaths.CONFIGDIR.get().resolve(name));
    }

    public MigratingConfigSpec fromFile(Supplier<Path> path) {
        previousFile = path;
        return this;
    }

    /** The previous file resides beside the current config file. */
    public MigratingConfigSpec fromSibling(String name) {
        // Rejects names with directory parts: for "a/b", getFileName() gives "b", which differs
        // from the input, so only a bare file name gets through.
        if (name.isBlank() || Path.of(name).getFileName().toString().equals(name) == false
                || name.equals(".") || name.equals(".."))
            throw new IllegalArgumentException("Expected a config file name");
        previousSibling = name;
        return this;
    }

    private Path importPath(CommentedConfig data) {
        if (previousSibling != null && data instanceof CommentedFileConfig file)
            return file.getNioPath().resolveSibling(previousSibling);
        return previousFile == null ? null : previousFile.get();
    }

    /**
     * Sets {@code target} to {@code value} when it is missing but {@code existingMarker} is present, so existing configs get
     * {@code value} instead of the delegate default.
     */
    public MigratingConfigSpec existingDefault(String target, Object value, String existingMarker) {
        existingDefaults.add(new ExistingDefault(target, value, existingMarker));
        return this;
    }

    private boolean missingExistingDefault(CommentedConfig data, ExistingDefault rule) {
        // Example: with target a.new and marker a.old, a config that has a.old but no a.new
        // receives the fixed value, while a config lacking a.old gets the delegate default.
        return !data.contains(rule.target) && data.contains(rule.marker);
    }

    private boolean needsImport(CommentedConfig data) {
        Path source = data == null ? null : importPath(data);
        // Import happens only into completely empty data, and only when the source is an existing
        // regular file.
        return data != null && data.isEmpty() && source != null && Files.isRegularFile(source);
    }

    public MigratingConfigSpec move(String from, String to) {
        return map(from, to, Function.identity());
    }

    public MigratingConfigSpec booleanOption(String from, String to) {
        // Turns a Boolean, or a true/false string in any case, into the upper-case TRUE/FALSE
        // names that FeatureSetting-style enums use; any other value passes unchanged.
        return map(from, to, value -> value instanceof Boolean b
                ? (b ? "TRUE" : "FALSE")
                : value instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
                ? s.toUpperCase(Locale.ROOT) : value);
    }

    public MigratingConfigSpec map(String from, String to, Function<Object, Object> transform) {
        // With source equal to target, the set step would be skipped and the removal pass would
        // then delete the value, so such a rule is rejected.
        if (from.equals(to)) throw new IllegalArgumentException("Migration source equals target");
        rules.add(new Rule(from, to, transform));
        return this;
    }

    public boolean needsMigration(CommentedConfig data) {
        return data != null && (needsImport(data)
                || rules.stream().anyMatch(rule -> data.contains(rule.source))
                || existingDefaults.stream().anyMatch(rule -> missingExistingDefault(data, rule)));
    }

    /** Move an old value only when the target has no explicit value and the old key is still present. */
    public int migrate(CommentedConfig data) { return migrate(data, true); }
    public int migrate(CommentedConfig data, boolean backUp) {
        // The early exit keeps untouched configs from being backed up.
        if (needsMigration(data) == false) return 0;
        // Only non-empty, file-backed data is backed up, and the backup is taken before any
        // change.
        if (backUp && data instanceof CommentedFileConfig file && data.isEmpty() == false)
            ConfigFileTypeHandler.backUpConfig(file);
        int changed = 0;
        if (needsImport(data)) {
            // Imported values are copied in together and count as one change; the move rules below
            // then apply to them as well.
            try (CommentedFileConfig source = CommentedFileConfig.builder(importPath(data)).build()) {
                source.load();
                data.putAll(source);
                changed++;
            }
        }
        for (Rule rule : rules)
            if (data.contains(rule.source) && data.contains(rule.target) == false) {
                data.set(rule.target, rule.transform.apply(data.get(rule.source)));
                changed++;
            }
        // Runs after the move rules, so an old value moved into a target wins over its fixed default.
        for (ExistingDefault rule : existingDefaults) {
            if (missingExistingDefault(data, rule)) {
                data.set(rule.target, rule.value);
                changed++;
            }
        }
        // Removal runs after all sets, so two rules reading the same source both still see it.
        for (Rule rule : rules)
            if (data.contains(rule.source)) {
                data.remove(rule.source);
                changed++;
            }
        return changed;
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        migrate(data);
        // Migration runs first, so the delegate sees only the migrated keys.
        delegate.acceptConfig(data);
    }

    @Override
    public boolean isCorrecting() {
        return delegate.isCorrecting();
    }

    @Override
    public boolean isCorrect(CommentedConfig data) {
        // Data with pending migration is reported as incorrect, so that correct gets to run it.
        return needsMigration(data) == false && delegate.isCorrect(data);
    }

    @Override
    public int correct(CommentedConfig data) {
        // Returns migration changes plus delegate corrections. Migrating first means the delegate
        // fills its defaults only for keys that are still missing afterwards.
        return migrate(data) + delegate.correct(data);
    }

    @Override
    public void afterReload() {
        delegate.afterReload();
    }
}
