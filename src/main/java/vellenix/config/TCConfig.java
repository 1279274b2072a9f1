/*
 * Declares the mod's server and client Forge configuration specs and registers them with migration
 * of old keys, so older config files keep their values. Server and Client each take a
 * ForgeConfigSpec.Builder and define their entries in constructor order, pushing and popping
 * sections to form the file's table layout. A static initializer builds both specs once. Callers
 * read values through public fields, or through accessors that clamp raw integers to working
 * minimums or resolve DEFAULT enum choices from the server revival profile. Client preferences
 * changed in game go through setClientPreference and are written to disk only by
 * saveClientPreferences.
 */
package vellenix.config;

import com.electronwill.nightconfig.core.io.WritingException;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

import vellenix.VelleNix;
import vellenix.download.DownloadPreferences;

import thaumcraft.api.config.FeatureSetting;
import thaumcraft.api.config.MigratingConfigSpec;
import thaumcraft.api.config.RevivalConfig;

public class TCConfig {
    /**
     * configName, not the constant name, forms the TOML keys: generate_<configName> under
     * world_generation and the bare configName under world_regeneration. Renaming a constant keeps
     * saved files readable, but editing a configName string changes the key, so values saved under
     * the old key are no longer read.
     */
    public enum WorldFeature { AURA_NODES("aura_nodes"), STRUCTURES("structures"), CINNABAR_ORE("cinnibar_ore"), AMBER_ORE("amber_ore"), INFUSED_STONE("infused_stone"), TREES("trees"), TAINT("taint"); private final String configName; WorldFeature(String configName) { this.configName = configName; } }
    /**
     * Each constant becomes a spawn_ key built from its lowercased name, so ELDERCREATURES gives
     * spawn_eldercreatures. The constant names are therefore part of the file format.
     */
    public enum SpawnKind { ANGRY_ZOMBIES, FIRE_BATS, WISPS, TAINTACLES, TAINT_SPORES, PECHS, ELDERCREATURES }

    public enum ResearchObfuscation { DEFAULT, NEVER, ALWAYS, DISTANCE }
    public enum LegacyTextMode { HIDDEN, HIGHLIGHT, ALL }
    public enum BookEmphasisMode { BOLD, COLOR }
    /**
     * Order matters: searchStrategy() returns ordinal() - 1 for explicit choices, giving ORIGINAL
     * 0, TRANSLATED 1 and BOTH 2. These are the same numbers the client migration in register maps
     * from old files, and adding or reordering constants would shift them.
     */
    public enum SearchStrategy { DEFAULT, ORIGINAL, TRANSLATED, BOTH }

    /**
     * Both instance/spec pairs are created in the static block, server first. Each RevivalConfig
     * is bound to its spec only after Builder.configure returns, because the spec object does not
     * exist while the constructor is still defining entries.
     */
    public static final Server SERVER; public static final Client CLIENT;
    public static final ForgeConfigSpec SERVER_SPEC; public static final ForgeConfigSpec CLIENT_SPEC;
    static { Pair<Server, ForgeConfigSpec> serverPair = new ForgeConfigSpec.Builder().configure(Server::new); SERVER = serverPair.getLeft(); SERVER_SPEC = serverPair.getRight(); SERVER.revival.bind(SERVER_SPEC); Pair<Client, ForgeConfigSpec> clientPair = new ForgeConfigSpec.Builder().configure(Client::new); CLIENT = clientPair.getLeft(); CLIENT_SPEC = clientPair.getRight(); CLIENT.revival.bind(CLIENT_SPEC); }

    private TCConfig() {}

    /**
     * Boolean shortcut for revival options: true stores FeatureSetting.TRUE and false stores
     * FeatureSetting.FALSE on the option's setting. A toggle made through this method therefore
     * always records one of those two explicit values.
     */
    public static void setClientPreference(RevivalConfig.Option option, boolean enabled) {
        setClientPreference(option.setting, enabled ? FeatureSetting.TRUE : FeatureSetting.FALSE);
    }

    /**
     * Changes a client value in the loaded config only; writing the file is a separate
     * saveClientPreferences call, so several changes can be batched into one save.
     */
    public static <T> void setClientPreference(ForgeConfigSpec.ConfigValue<T> option, T value) {
        // An unchanged value returns early, so re-applying the current setting causes no config
        // write.
        if (value.equals(option.get())) return;
        try {
            option.set(value);
        } catch (WritingException error) {
            // After a failed set the cached value may not match what the config holds, so the
            // cache is dropped and the next get() reads from the config again. The exception
            // itself is not rethrown.
            option.clearCache();
        }
    }
    /**
     * Saves CLIENT_SPEC to its file. A WritingException is logged as a warning instead of
     * propagating, and values already set stay in effect for the running session.
     */
    public static void saveClientPreferences() { try { CLIENT_SPEC.save(); } catch (WritingException error) { VelleNix.LOGGER.warn("Could not save client preferences. Keeping the current session's settings.", error); } }

    /**
     * Referencing SERVER and CLIENT here runs the static initializer if it has not run yet, so
     * both specs and their option paths exist before the migration wrappers are built.
     */
    public static void register(ModLoadingContext context) {
        // Each booleanOption pairs an old flat server key with the path of the revival option that
        // replaces it. The path is taken from the live option, so it follows wherever
        // CoreRevivalFeatures places that option.
        MigratingConfigSpec serverMigration = new MigratingConfigSpec(SERVER_SPEC)
                .booleanOption("ordered_infusion", SERVER.orderedInfusion.path())
                .booleanOption("enhanced_infusion_enchanting", SERVER.enhancedInfusionEnchanting.path())
                .booleanOption("randomized_research_notes", SERVER.randomizedResearchNotes.path());
        // The single old branch_features key is registered once for each option in the legacy
        // group, so one old boolean seeds all eleven grouped options.
        for (RevivalConfig.Option option : SERVER.branchFeatures.options()) serverMigration.booleanOption("branch_features", option.path());
        context.registerConfig(ModConfig.Type.SERVER, serverMigration, "thaumcraft-server.toml");
        MigratingConfigSpec clientMigration = new MigratingConfigSpec(CLIENT_SPEC)
                .booleanOption("visuals.maximum_research_browser", CLIENT.maximumResearchBrowser.path())
                .booleanOption("visuals.aspect_icon_tooltips", CLIENT.aspectIconTooltips.path())
                .booleanOption("research_table.shortcuts", CLIENT.researchTableShortcuts.path())
                .booleanOption("research_table.auto_connect", CLIENT.researchTableAutoConnect.path())
                .booleanOption("visuals.small_book_font", CLIENT.smallBookFont.path())
                // Old numeric search strategies become enum names.
                .map("research_table.search_strategy", "revival_features.research_table.search_strategy",
                        value -> value instanceof Number n ? switch (n.intValue()) { case 0 -> "ORIGINAL"; case 1 -> "TRANSLATED"; case 2 -> "BOTH"; default -> "DEFAULT"; } : "DEFAULT")
                .move("visuals.research_obfuscation", "revival_features.book.research_obfuscation");
        context.registerConfig(ModConfig.Type.CLIENT, clientMigration, "thaumcraft-client.toml");
    }

    /**
     * Server-side settings. Constructor order sets the file layout: inference options with their
     * inferred_aspect_scaling table, then revival features, world_generation, world_regeneration,
     * research, monster_spawning, general and runic_shielding. Several raw integers are private
     * and are read only through accessors that apply an effective minimum.
     */
    public static class Server {
        /**
         * generation, regeneration and spawning each receive one entry per enum constant in the
         * constructor, so generates, regenerates and spawns find a value for every constant.
         */
        private final EnumMap<WorldFeature, ForgeConfigSpec.BooleanValue> generation = new EnumMap<>(WorldFeature.class);
        private final EnumMap<WorldFeature, ForgeConfigSpec.BooleanValue> regeneration = new EnumMap<>(WorldFeature.class);
        private final EnumMap<SpawnKind, ForgeConfigSpec.BooleanValue> spawning = new EnumMap<>(SpawnKind.class);
        /**
         * nodeRulesSnapshot pairs the parsed rules with the exact list object they were built
         * from. The field is volatile, and the record's fields are final, so a snapshot written by
         * one thread is seen whole by other threads calling nodeMultiplier.
         */
        public final ForgeConfigSpec.ConfigValue<String> regenerationKey; public final ForgeConfigSpec.ConfigValue<List<? extends String>> portableHoleBlacklist; public final ForgeConfigSpec.ConfigValue<List<? extends String>> nodeDimensionMultipliers; private volatile NodeRulesSnapshot nodeRulesSnapshot; private record NodeRulesSnapshot(List<? extends String> source, NodeDimensionRules rules) {}
        public final ForgeConfigSpec.IntValue researchDifficulty; public final ForgeConfigSpec.IntValue aspectPoolSoftCap;
        public final ForgeConfigSpec.IntValue nodeRarity; public final ForgeConfigSpec.IntValue taintBiomeWeight; public final ForgeConfigSpec.IntValue magicalForestBiomeWeight; public final ForgeConfigSpec.IntValue taintSpreadRate; public final ForgeConfigSpec.DoubleValue infusedStoneDensityMultiplier; private final ForgeConfigSpec.IntValue specialNodeRarity;
        private final ForgeConfigSpec.IntValue golemDelay; private final ForgeConfigSpec.IntValue golemIgnoreDelay;
        public final ForgeConfigSpec.DoubleValue golemSpeedMultiplier; public final ForgeConfigSpec.DoubleValue golemCarryMultiplier; public final ForgeConfigSpec.DoubleValue golemInteractionBonus;
        private final ForgeConfigSpec.IntValue shieldRecharge; private final ForgeConfigSpec.IntValue shieldWait; private final ForgeConfigSpec.IntValue shieldCost;
        public final CoreRevivalFeatures revival;
        /**
         * Groups eleven revival options so register can migrate the old branch_features key into
         * each of them. The same Option objects are also reachable as fields of revival.
         */
        @Deprecated
        public final RevivalConfig.LegacyGroup branchFeatures;
        /**
         * These refer to the same Option objects as revival's fields. register reads their paths
         * for the old ordered_infusion, enhanced_infusion_enchanting and randomized_research_notes
         * keys.
         */
        public final RevivalConfig.Option orderedInfusion; public final RevivalConfig.Option enhancedInfusionEnchanting;
        public final RevivalConfig.Option randomizedResearchNotes;
        public final ForgeConfigSpec.BooleanValue advancedAspectInference;
        public final ForgeConfigSpec.IntValue inferredAspectAmountLimit; public final ForgeConfigSpec.IntValue inferredAspectTypeLimit;
        public final ForgeConfigSpec.BooleanValue inferredAspectScaling; public final ForgeConfigSpec.IntValue inferredAspectSoftLimit;
        public final ForgeConfigSpec.IntValue inferredAspectHardLimit; public final ForgeConfigSpec.IntValue inferredAspectBeforeScaling;
        public final ForgeConfigSpec.BooleanValue championMobs; public final ForgeConfigSpec.BooleanValue allowMirrors; public final ForgeConfigSpec.BooleanValue allowCheatSheet; public final ForgeConfigSpec.BooleanValue wardedStone; public final ForgeConfigSpec.BooleanValue hardNodes; public final ForgeConfigSpec.BooleanValue disableWarp; public final ForgeConfigSpec.BooleanValue taintFromFlux; public final ForgeConfigSpec.BooleanValue golemChestInteract;

        /**
         * Runs inside Builder.configure from the static initializer. Each define lands in whatever
         * table is pushed at that moment, so moving a line across a push or pop changes that
         * entry's path in the file.
         */
        private Server(ForgeConfigSpec.Builder b) {
            advancedAspectInference = b.comment("进阶要素推断 / Advanced aspect inference. Fill missing aspects using recipes and configurable fallbacks. Requires JEI on the server. Restart the world/server after changing.")
                    .worldRestart().comment("根据配方和回退规则补全缺失要素；属于兼容适配，不受全局模式关闭", "Supplement missing aspects from recipes and fallback rules; independent of the revival profile", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("advanced_aspect_inference", true);
            inferredAspectAmountLimit = b.comment("自动推断的单种要素数值上限 / Maximum amount per automatically inferred aspect. Explicit definitions are unchanged. Restart the world/server.").worldRestart().comment("自动推断每种要素的数量上限，不改变显式要素", "Maximum quantity of each inferred aspect; explicit entries are unchanged", "初始值 / Default: " + 64 + "; 范围 / Range: " + 1 + ".." + 10000, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("inferred_aspect_amount_limit", 64, 1, 10000);
            inferredAspectTypeLimit = b.comment("自动推断的要素种类上限 / Maximum aspect types per automatically inferred entry. Explicit definitions are unchanged. Restart the world/server.").worldRestart().comment("每个推断条目的要素种类上限", "Maximum aspect types in an inferred entry", "初始值 / Default: " + 10 + "; 范围 / Range: " + 1 + ".." + 1024, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("inferred_aspect_type_limit", 10, 1, 1024);
            inferredAspectScaling = b.comment("要素推断数量指数缩放：开启时忽略 amount_limit / Expand inputs with g, sum and apply recipe factors, then compress with f. Restart world/server.").worldRestart().comment("启用要素指数缩放；启用后忽略单种数量上限", "Enable exponential aspect scaling, superseding the simple amount limit", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("inferred_aspect_exponential_scaling", true);
            // Nested table: the next three keys become inferred_aspect_scaling.soft_limit,
            // hard_limit and hard_limit_before_scaling. Each value is range-checked on its own by
            // the spec.
            b.push("inferred_aspect_scaling");
            inferredAspectSoftLimit = b.comment("Linear threshold; must be smaller than hard_limit and hard_limit_before_scaling.").worldRestart().comment("线性缩放阈值；须小于两个硬上限", "Linear scaling threshold; must be below both hard limits", "初始值 / Default: " + 32 + "; 范围 / Range: " + 1 + ".." + 9999, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("soft_limit", 32, 1, 9999);
            inferredAspectHardLimit = b.comment("Maximum scaled quantity; must exceed soft_limit.").worldRestart().comment("压缩后的数量上限；须大于软阈值", "Maximum compressed quantity; must exceed the soft threshold", "初始值 / Default: " + 256 + "; 范围 / Range: " + 2 + ".." + 10000, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("hard_limit", 256, 2, 10000);
            inferredAspectBeforeScaling = b.comment("Maximum expanded quantity; must exceed soft_limit.").worldRestart().comment("展开后的数量上限；须大于软阈值", "Maximum expanded quantity; must exceed the soft threshold", "初始值 / Default: " + 1048576 + "; 范围 / Range: " + 2 + ".." + Integer.MAX_VALUE, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("hard_limit_before_scaling", 1048576, 2, Integer.MAX_VALUE);
            b.pop();
            // Revival options are built after the inference table is popped and before
            // world_generation is pushed, so they sit outside both. The legacy group and aliases
            // below need revival to exist first.
            revival = new CoreRevivalFeatures(b);
            branchFeatures = new RevivalConfig.LegacyGroup(revival.tableSorting, revival.aspectSearch, revival.autoRefill, revival.randomResearch, revival.bookSearch, revival.gogglesHeadSlot, revival.armorToughness, revival.expandedOres, revival.underwaterNodes, revival.repeatInfusion, revival.labelSelection);
            orderedInfusion = revival.orderedInfusion; enhancedInfusionEnchanting = revival.enhancedEnchanting; randomizedResearchNotes = revival.randomizedNotes;
            b.push("world_generation");
            // One boolean per feature, default true. For example, AMBER_ORE yields
            // world_generation.generate_amber_ore.
            for (WorldFeature f : WorldFeature.values()) {
                generation.put(f, b.comment("原作世界生成开关 / Original world generation toggle: " + f.configName,
                        "初始 true；只作用于新生成区块 / Initial true; affects newly generated chunks.")
                        .define("generate_" + f.configName, true));
            }
            infusedStoneDensityMultiplier = b.comment("Multiplier for all six infused-stone vein attempt counts, without changing height distribution, vein size or element selection. 1 keeps default density, 0 disables generation. Independent of revival feature profiles. Only affects newly generated chunks or explicitly enabled ore retrogen. Restart the world/server after changing.")
                    .worldRestart().comment("六种蕴魔石的统一生成次数倍率；1为原密度，0禁止，不改变高度和矿脉大小；还需开启原有蕴魔石生成或补生成", "Shared attempt multiplier for all six infused stones: 1 original density, 0 disabled. Requires the legacy generation or retrogen option; does not change heights or vein sizes", "初始值 / Default: " + 1.0 + "; 范围 / Range: " + 0.0 + ".." + 100.0, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("infused_stone_density_multiplier", 1.0, 0.0, 100.0);
            // The lower bound of 1 keeps zero and negative rarities out of the spec, which the
            // entry text says old generation cannot handle.
            nodeRarity = b.comment("Average chunks per wild node. Oceans also roll an extra underwater node at this same rarity when revival_features.world_generation.underwater_nodes is enabled; at most one natural node per chunk. Underwater nodes are a Modern Port addition. Zero or negative values would crash old generation.")
                    .comment("每个自然节点平均对应的区块数；额外水下尝试须启用 underwater_nodes，每区块最多一个自然节点", "Average chunks per natural node; extra underwater attempts require underwater_nodes, with at most one natural node per chunk", "初始值 / Default: " + 36 + "; 范围 / Range: " + 1 + ".." + Integer.MAX_VALUE, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("node_rarity", 36, 1, Integer.MAX_VALUE);
            // Empty lists are accepted, and the default comes from NodeDimensionRules.DEFAULTS.
            // Each element must pass NodeDimensionRules.valid. nodeMultiplier parses the list on
            // demand, not here.
            nodeDimensionMultipliers = b.comment("逐维度灵气节点倍率。所有未列出的维度默认为 1；0 关闭该维度自然节点。暮色森林默认 2。格式 namespace:dimension=multiplier。只影响新生成区块或明确开启的节点补生成，不移除已有节点。",
                    "Wild aura nodes in every dimension: unspecified = 1, zero = disabled. Chance is capped at one node per chunk; ocean surface/underwater rolls keep their existing rules.")
                    .comment("维度ID=倍率，未列出为1，0关闭，暮色森林默认2，Ad Astra 星球及轨道默认0；额外维度仍需开启 additional_dimensions",
                            "Dimension ID=multiplier; unspecified is 1, 0 disables, Twilight Forest defaults to 2; Ad Astra planets and orbits default to 0. Additional dimensions still require additional_dimensions", "初始值 / Default: " + NodeDimensionRules.DEFAULTS,
                            "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
                    .defineListAllowEmpty(List.of("node_dimension_multipliers"), () -> NodeDimensionRules.DEFAULTS, NodeDimensionRules::valid);
            // integer() stores this with the full int range. specialNodeRarity() raises anything
            // below 3 to 3, so 0 or -5 both read as 3.
            specialNodeRarity = integer(b, "special_node_rarity", 18, "One special node in N; effective minimum is 3.");
            taintBiomeWeight = b.comment("TerraBlender forest-climate region weight (not an area percentage). Zero disables natural generation. Values above 10000 are capped. Restart the world/server to apply.").worldRestart().comment("腐化之地的森林气候区域权重，不是面积百分比；0关闭，上限10000", "Tainted Lands forest-climate region weight, not area percentage; 0 disables, capped at 10000", "初始值 / Default: " + 2 + "; 范围 / Range: " + 0 + ".." + Integer.MAX_VALUE, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("taint_biome_weight", 2, 0, Integer.MAX_VALUE);
            magicalForestBiomeWeight = b.comment("TerraBlender forest-climate region weight (not an area percentage). Zero disables natural generation. Values above 10000 are capped. Restart the world/server to apply.").worldRestart().comment("魔法森林的森林气候区域权重，不是面积百分比；0关闭，上限10000", "Magical Forest forest-climate region weight, not area percentage; 0 disables, capped at 10000", "初始值 / Default: " + 5 + "; 范围 / Range: " + 0 + ".." + Integer.MAX_VALUE, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("magical_forest_biome_weight", 5, 0, Integer.MAX_VALUE);
            b.pop();
            // The section comment is attached by calling comment before push, so it describes the
            // world_regeneration table itself.
            b.comment("对缺少当前补生成标识的已有区块应用选定的原有生成项目。",
                    "Apply selected old features to chunks lacking the current regeneration key.").push("world_regeneration");
            // A plain string marker with default DEFAULT. Per the entry text, changing it to any
            // other text makes the selected features eligible for regeneration again.
            regenerationKey = b.comment("Changing this key makes selected regeneration eligible again.").comment("区块补生成标识；修改后允许所选项目再次补生成", "Chunk retrogen marker; changing it makes selected features eligible again", "初始值 / Default: " + "DEFAULT", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("regen_key", "DEFAULT");
            // Unlike generation, the key is the bare configName with default false. For example,
            // TAINT becomes world_regeneration.taint.
            for (WorldFeature f : WorldFeature.values()) regeneration.put(f, b.comment("原作区块补生成 / Original chunk retrogen: " + f.configName, "初始 false，可选 true/false；对缺少当前 regen_key 的已有区块生效，重启世界 / Default false, true/false; applies to existing chunks lacking the current regen_key; restart the world.").define(f.configName, false));
            b.pop();
            b.push("research");
            // Three discrete modes, -1, 0 and 1. Any other number falls outside the spec's range
            // and is rejected.
            researchDifficulty = b.comment("-1: purchase research; 0: normal; 1: solve all research at the table.").comment("-1购买研究，0标准，1全部研究需研究台笔记", "-1 purchases research, 0 normal, 1 requires table notes for all research", "初始值 / Default: " + 0 + "; 范围 / Range: " + -1 + ".." + 1, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("research_difficulty", 0, -1, 1);
            // Stored with the full int range. aspectPoolSoftCap is public and has no clamping
            // accessor, so readers see the raw value.
            aspectPoolSoftCap = integer(b, "aspect_total_cap", 100, "Research pool threshold for reduced scanning gains; not a storage limit.");
            b.pop();
            b.push("monster_spawning");
            for (SpawnKind k : SpawnKind.values()) {
                spawning.put(k, b.comment("生物自然生成 / Natural spawning: " + k.name(),
                        "初始 true；关闭不清除已有实体 / Initial true; disabling preserves existing entities.")
                        .define("spawn_" + k.name().toLowerCase(Locale.ROOT), true));
            }
            championMobs = b.comment("Disabling normal champions still allows the old rare dangerous-location cases.").comment("启用普通精英怪；关闭仍保留原作危险地点的罕见特例", "Enable ordinary champions; original rare dangerous-location exceptions remain", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("champion_mobs", true);
            b.pop();
            b.push("general");
            allowMirrors = b.comment("允许魔镜相关玩法与研究", "Enable magic mirror gameplay and research", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("allow_mirrors", true);
            allowCheatSheet = b.comment("允许作弊魔导手册", "Allow the cheat-sheet Thaumonomicon", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("allow_cheat_sheet", false);
            wardedStone = b.comment("Enable protective properties of warded blocks, doors and glass.").comment("守卫方块、门和玻璃的保护特性", "Protective properties of warded blocks, doors and glass", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("allow_warded_stone", true);
            hardNodes = b.comment("原作困难节点规则", "Original hard-mode node rules", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("hard_mode_nodes", true);
            // Stored under the key wuss_mode while the field is disableWarp; true turns harmful
            // warp effects off.
            disableWarp = b.comment("关闭扭曲负面效果", "Disable harmful warp effects", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("wuss_mode", false);
            taintFromFlux = b.comment("允许咒波引发腐化生态群系", "Allow flux to create taint biomes", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("biome_taint_from_flux", true);
            golemChestInteract = b.comment("Let golems trigger container opening and closing events.").comment("傀儡访问容器时触发开启和关闭事件", "Let golems trigger container opening and closing events", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("golem_chest_interact", true);
            // 0 disables spreading. Otherwise there is one attempt per N block updates, so the
            // default 200 means one attempt in two hundred.
            taintSpreadRate = b.comment("One spreading attempt in N block updates; zero disables spreading.").comment("每N次方块更新尝试腐化蔓延；0禁止", "Attempt taint spreading once per N block updates; 0 disables", "初始值 / Default: " + 200 + "; 范围 / Range: " + 0 + ".." + Integer.MAX_VALUE, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("biome_taint_spread", 200, 0, Integer.MAX_VALUE);
            // Raw value. golemDelayTicks() clamps it to at least 1, so 0 or a negative value means
            // checking every tick.
            golemDelay = integer(b, "golem_delay", 5, "Golem target refresh interval in server ticks. Set to 1 to check for work every tick.");
            // Unlike integer() entries, these golem multipliers have bounds enforced by the spec
            // itself: 0.05..16, 0.05..64 and 0..16.
            golemSpeedMultiplier = b.comment("傀儡移动速度乘数 / Golem movement speed multiplier. Default: 1.5; restart world.").defineInRange("golem_speed_multiplier", 1.5, 0.05, 16.0);
            golemCarryMultiplier = b.comment("傀儡运载量乘数 / Golem cargo capacity multiplier. Default: 2; restart world.").defineInRange("golem_carry_multiplier", 2.0, 0.05, 64.0);
            golemInteractionBonus = b.comment("傀儡交互距离加成（格） / Additional golem interaction reach in blocks. Default: 1; restart world.").defineInRange("golem_interaction_bonus", 1.0, 0.0, 16.0);
            // golemIgnoreMilliseconds() raises smaller values to 1000, so 250 reads as 1000.
            golemIgnoreDelay = integer(b, "golem_ignore_delay", 10000, "Failed destination timeout in milliseconds; effective minimum is 1000.");
            // An element passes only if it is a String for which ResourceLocation.m_135820_
            // returns non-null; any other element fails validation. An empty list is allowed.
            portableHoleBlacklist = b.comment("携带式洞穴不能穿透的方块 ID 列表；初始 [minecraft:iron_door]，允许空列表；重启世界。",
                    "Namespaced block IDs through which the portable hole cannot pass; default [minecraft:iron_door], empty is allowed; restart the world.")
                    .defineListAllowEmpty(List.of("portablehole_blacklist"), () -> List.of("minecraft:iron_door"),
                            value -> value instanceof String id && ResourceLocation.m_135820_(id) != null);
            b.pop();
            b.push("runic_shielding");
            // The three runic entries are raw ints. Their accessors clamp recharge to at least 500
            // ms and wait and cost to at least 0, so runic_cost -5 reads as 0.
            shieldRecharge = integer(b, "runic_recharge_speed", 2000, "Milliseconds between recharge ticks; effective minimum is 500.");
            shieldWait = integer(b, "runic_recharge_delay", 80, "Ticks after a shield breaks before recharge; effective minimum is 0.");
            shieldCost = integer(b, "runic_cost", 50, "Centi-vis of both aer and terra per shield point; effective minimum is 0.");
            b.pop();
        }
        /**
         * Reads the live config value on each call, so a reloaded file takes effect on the next
         * call.
         */
        public boolean generates(WorldFeature feature) { return generation.get(feature).get(); }
        /**
         * Returns the multiplier for a dimension, re-parsing the rules only when the config hands
         * back a different list object. For example, repeated calls between reloads reuse one
         * NodeDimensionRules, while a reload that replaces the list triggers one new parse.
         */
        public double nodeMultiplier(ResourceLocation dimension) {
            List<? extends String> entries = nodeDimensionMultipliers.get();
            NodeRulesSnapshot snapshot = nodeRulesSnapshot;
            // The comparison uses reference identity, not equals. A new list with identical
            // contents still causes a rebuild; concurrent callers may each build a snapshot, and
            // the last write is kept.
            if (snapshot == null || snapshot.source() != entries) {
                snapshot = new NodeRulesSnapshot(entries, new NodeDimensionRules(entries));
                nodeRulesSnapshot = snapshot;
            }
            // The key is the dimension's namespace:path string, for example minecraft:overworld,
            // matching the namespace:dimension=multiplier entry format.
            return snapshot.rules().multiplier(dimension.toString());
        }
        public boolean regenerates(WorldFeature feature) { return regeneration.get(feature).get(); }
        public boolean spawns(SpawnKind kind) { return spawning.get(kind).get(); }
        /**
         * The configured 18 stays 18, while 2 becomes 3.
         */
        public int specialNodeRarity() { return Math.max(3, specialNodeRarity.get()); }
        public int golemDelayTicks() { return Math.max(1, golemDelay.get()); }
        public int golemIgnoreMilliseconds() { return Math.max(1000, golemIgnoreDelay.get()); }
        public int shieldRechargeMilliseconds() { return Math.max(500, shieldRecharge.get()); }
        public int shieldWaitTicks() { return Math.max(0, shieldWait.get()); }
        public int shieldCostCentiVis() { return Math.max(0, shieldCost.get()); }
    }

    /**
     * Client settings. Several entries use dotted paths such as revival_features.book.* defined
     * outside any push; Forge splits these on dots into nested tables. The visuals and
     * research_table tables are pushed for the remaining entries. Revival options here obtain
     * their defaults through suppliers that read the server's revival settings.
     */
    public static class Client {
        public final ForgeConfigSpec.BooleanValue colorBlind; public final ForgeConfigSpec.BooleanValue shaders; public final ForgeConfigSpec.BooleanValue crookedLabels; public final ForgeConfigSpec.BooleanValue wandDialBottom; public final ForgeConfigSpec.BooleanValue displayAspects; public final ForgeConfigSpec.BooleanValue blueMagicalForest; public final ForgeConfigSpec.BooleanValue glowingTaint; public final ForgeConfigSpec.BooleanValue researchCostNumbers; public final ForgeConfigSpec.IntValue infusedStoneGlowPercent; public final ForgeConfigSpec.BooleanValue nativeResearchTooltips; public final RevivalConfig.Option smallBookFont; public final RevivalConfig revival; public final RevivalConfig.Option aspectIconTooltips; public final RevivalConfig.Option researchTableShortcuts; public final RevivalConfig.Option researchTableAutoConnect; public final RevivalConfig.Option maximumResearchBrowser;
        public final ForgeConfigSpec.EnumValue<LegacyTextMode> legacyTextMode;
        public final ForgeConfigSpec.BooleanValue showTutorials;
        public final ForgeConfigSpec.BooleanValue showGuideTutorials;
        public final ForgeConfigSpec.EnumValue<BookEmphasisMode> bookEmphasisMode;
        public final RevivalConfig.Option jeiResearch;
        public final ForgeConfigSpec.EnumValue<SearchStrategy> researchTableSearchStrategy; public final ForgeConfigSpec.IntValue researchTableColumn; public final ForgeConfigSpec.EnumValue<ResearchObfuscation> researchObfuscation; public final ForgeConfigSpec.IntValue researchObfuscationDistance;
        public final ForgeConfigSpec.IntValue notificationDelay; public final ForgeConfigSpec.IntValue notificationMax; private final ForgeConfigSpec.IntValue golemLinkQuality; public final ForgeConfigSpec.ConfigValue<String> chineseLocalization;
        private Client(ForgeConfigSpec.Builder b) {
            // The dotted path places this in a downloads table. A value is accepted only if
            // DownloadPreferences.parse returns a present result; per the entry text, English or
            // Chinese words work.
            chineseLocalization = b.comment("下载中文本地化资源。可填英文或中文。ENABLED / 启用，DISABLED / 禁用，DETECT / 检测（默认，检查网络出口是否在中国大陆）。",
                    "Download Chinese localization resources. DETECT enables downloads only on a mainland China network.").define("downloads.chinese_localization", "DETECT", value -> DownloadPreferences.parse(value).isPresent());
            // The lambda reads SERVER.revival.profile() only when it is invoked, not while this
            // constructor runs.
            revival = new RevivalConfig(b, () -> SERVER.revival.profile());
            // The default is supplied lazily from the server's listeningGuidance value rather than
            // a fixed Defaults object.
            jeiResearch = revival.feature("jei.research_queries",
                    "JEI 研究查询、前置页面与魔导手册快捷查询。DEFAULT 跟随聆听指引开关；显式 TRUE/FALSE 优先；需要安装 JEI。",
                    "JEI research queries and book shortcuts. DEFAULT follows listening guidance; explicit TRUE/FALSE takes priority; requires JEI.",
                    () -> SERVER.revival.listeningGuidance.get());
            // Each Defaults holds four booleans. This option and smallBookFont each get their own
            // instance, while localPreference below is shared.
            maximumResearchBrowser = revival.feature("book.maximum_research_browser", "最大化手册视图；游戏内尺寸按钮保存显式偏好。",
                    "Maximize the book; the in-game size button saves an explicit preference.",
                    new RevivalConfig.Defaults(false, false, false, false));
            aspectIconTooltips = revival.feature("tooltips.aspect_icons", "以图标显示要素提示；Shift 切回原有文字。", "Aspect icon tooltips; Shift restores the original text.", RevivalConfig.Defaults.BENEFIT);
            smallBookFont = revival.feature("book.small_font",
                    "使用原有半尺寸研究副标题；关闭为清晰的大字体。",
                    "Use original half-size research subtitles; disabling improves readability with larger text.",
                    new RevivalConfig.Defaults(false, false, true, true));
            // One all-true Defaults instance, reused for both the shortcut and auto-connect
            // options.
            RevivalConfig.Defaults localPreference = new RevivalConfig.Defaults(true, true, true, true);
            researchTableShortcuts = revival.feature("research_table.shortcuts", "允许基础快捷操作；仍受服务端对应功能配置控制。", "Allow basic shortcuts; the corresponding server feature must also be enabled.", localPreference);
            researchTableAutoConnect = revival.feature("research_table.auto_connect", "允许自动连线；仍受服务端功能及研究门槛控制。", "Allow auto-connect; server feature and research requirements still apply.", localPreference);
            legacyTextMode = b.comment("手册旧版文本变更显示方式。",
                    "Display of revised legacy book text: HIDDEN, HIGHLIGHT, ALL.")
                    .defineEnum("revival_features.book.legacy_text_changes", LegacyTextMode.HIDDEN);
            showTutorials = b.comment("在魔导手册中显示教程分页（需服务端启用教程）。",
                    "Show the tutorial category in the Thaumonomicon (requires server tutorials enabled).")
                    .define("revival_features.book.show_tutorials", true);
            showGuideTutorials = b.comment("在魔导手册教程中显示攻略向教程条目；教程隐藏时该项灰显但保留原值。",
                    "Show guide-oriented tutorial entries in the Thaumonomicon; preserved while tutorials are hidden.")
                    .define("revival_features.book.show_guide_tutorials", false);
            bookEmphasisMode = b.comment("魔导手册强调文本显示方式：BOLD 加粗，COLOR 异色（深紫色）。",
                    "Emphasis display in the Thaumonomicon: BOLD or COLOR (deep purple).")
                    .defineEnum("revival_features.book.emphasis_mode", BookEmphasisMode.BOLD);
            researchObfuscation = b.comment("研究标题混淆：DEFAULT 在 Everything/Easiest 为 NEVER，在 Hardest/Vanilla 为 ALWAYS；DISTANCE 使用距离阈值。",
                    "Title obfuscation: DEFAULT is NEVER in Everything/Easiest, ALWAYS in Hardest/Vanilla; DISTANCE uses the threshold.",
                    "初始 DEFAULT；可选 DEFAULT/NEVER/DISTANCE/ALWAYS；重开界面生效 / Default DEFAULT; allowed DEFAULT/NEVER/DISTANCE/ALWAYS; reopen the screen.")
                    .defineEnum("revival_features.book.research_obfuscation", ResearchObfuscation.DEFAULT);
            b.push("visuals");
            nativeResearchTooltips = b.comment("研究图标和分页使用原版物品样式提示框；默认开启，关闭后研究图标恢复旧样式。",
                    "Use vanilla item-style tooltips for research icons and category tabs. Default true; false restores legacy research icon tooltips.",
                    "可选 true/false；客户端配置重载后生效 / Allowed true/false; applies after client config reload.").define("native_research_tooltips", true);
            researchObfuscationDistance = b.comment("Research grid distance to the closest available research in the same category.")
                    .comment("到同分类最近可解锁研究的网格距离；仅DISTANCE模式使用", "Grid distance to the nearest available research in the category; only used by DISTANCE",
                            "初始值 / Default: " + 4 + "; 范围 / Range: " + 0 + ".." + 1000,
                            "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
                    .defineInRange("research_obfuscation_distance", 4, 0, 1000);
            colorBlind = b.comment("原作色盲辅助显示", "Original color-blind assistance", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("color_blind", false);
            researchCostNumbers = b.comment("研究及聆听指引的花费显示。开启时以红绿显示拥有量/需求量；关闭时闪烁缺少的要素。",
                    "Show owned/required research and guidance costs in green or red. Disable to blink missing aspects.")
                    .define("research_cost_numbers", true);
            infusedStoneGlowPercent = b.comment("蕴魔石彩色矿纹的发光强度，0%–100%。",
                    "Brightness of the colored veins in infused stone and deepslate, from 0 to 100 percent.")
                    .defineInRange("infused_stone_glow_percent", 50, 0, 100);
            shaders = b.comment("启用神秘时代着色效果", "Enable Thaumcraft shader effects", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("shaders", true);
            crookedLabels = b.comment("允许标签略微倾斜", "Allow crooked labels", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("crooked", true);
            wandDialBottom = b.comment("魔杖仪表显示在屏幕下方", "Display the wand dial at the bottom", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("wand_dial_bottom", false);
            displayAspects = b.comment("Show aspects normally and hide them while holding Shift.").comment("平时显示要素，按住Shift时隐藏", "Show aspects normally and hide them while holding Shift", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("display_aspects", false);
            blueMagicalForest = b.comment("魔法森林使用蓝色色调", "Use blue Magical Forest colors", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("blue_magical_forest", false);
            glowingTaint = b.comment("启用腐化发光效果", "Enable glowing taint effects", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("glowing_taint", true);
            // notification_delay and notification_max go through integer(), so they accept the
            // full int range. Unlike golem_link_quality, neither has a clamping accessor.
            notificationDelay = integer(b, "notification_delay", 5000, "Notification scrolling timing, in milliseconds.");
            notificationMax = integer(b, "notification_max", 15, "Maximum simultaneous notifications.");
            // Private; read through golemLinkQuality(), which maps any value under 4 to 0.
            golemLinkQuality = integer(b, "golem_link_quality", 16, "Values below 4 disable marker connection effects.");
            b.pop();
            // Defined after visuals is popped, so it lands in
            // revival_features.research_table.search_strategy, the destination path of the
            // search-strategy map in register.
            researchTableSearchStrategy = b.comment("要素搜索策略：DEFAULT 在 Everything/Easiest 搜索原名和译名，在 Hardest/Vanilla 仅原名；仍需对应搜索权限。初始 DEFAULT。",
                            "Aspect search: DEFAULT searches both names in Everything/Easiest and original names in Hardest/Vanilla. Search permission is still required. Initial: DEFAULT.",
                            "ORIGINAL 原名；TRANSLATED 译名；BOTH 两者 / ORIGINAL, TRANSLATED or BOTH; reopen the table after editing / 修改后重开研究台。")
                    .defineEnum("revival_features.research_table.search_strategy", SearchStrategy.DEFAULT);
            b.push("research_table");
            // Accepts any non-negative int. Per the entry text, the screen clamps out-of-range
            // columns when it reads this value.
            researchTableColumn = b.comment("保存未过滤要素列表的操作列，界面自动校正越界值", "Remember the active column in the unfiltered aspect list; the screen clamps out-of-range values", "初始值 / Default: " + 0 + "; 范围 / Range: " + 0 + ".." + Integer.MAX_VALUE, "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").defineInRange("unfiltered_column", 0, 0, Integer.MAX_VALUE);
            b.pop();
        }
        /**
         * An explicit choice gives ordinal() - 1, so TRANSLATED returns 1. DEFAULT resolves from
         * the server profile: HARDEST and VANILLA give 0 (original names only), and every other
         * profile gives 2 (both).
         */
        public int searchStrategy() { SearchStrategy selected = researchTableSearchStrategy.get(); if (selected != SearchStrategy.DEFAULT) return selected.ordinal() - 1; return switch (SERVER.revival.profile()) { case HARDEST, VANILLA -> 0; default -> 2; }; }
        /**
         * Explicit settings pass through unchanged. DEFAULT becomes ALWAYS under HARDEST or
         * VANILLA and NEVER under any other profile.
         */
        public ResearchObfuscation obfuscation() { ResearchObfuscation value = researchObfuscation.get(); return value != ResearchObfuscation.DEFAULT ? value : switch (SERVER.revival.profile()) { case HARDEST, VANILLA -> ResearchObfuscation.ALWAYS; default -> ResearchObfuscation.NEVER; }; }
        /**
         * Values below 4 read as 0, and other values pass through. For example, 3 gives 0 and the
         * default 16 gives 16.
         */
        public int golemLinkQuality() { return golemLinkQuality.get() < 4 ? 0 : golemLinkQuality.get(); }
    }

    /**
     * Defines an int entry spanning Integer.MIN_VALUE..Integer.MAX_VALUE, so the spec never
     * rejects a number; any working minimum is applied by the accessor that reads it. A key
     * without a case in the switch throws IllegalArgumentException. Because this runs while the
     * static initializer builds the specs, that error surfaces as ExceptionInInitializerError on
     * first use of TCConfig.
     */
    private static ForgeConfigSpec.IntValue integer(ForgeConfigSpec.Builder b, String key, int def, String comment) {
        // Covers exactly the ten keys passed to integer() in Server and Client; a new caller needs
        // its own case here.
        String zh = switch (key) { case "notification_delay" -> "通知滚动间隔毫秒数"; case "notification_max" -> "同时显示的通知数量上限"; case "golem_link_quality" -> "傀儡连接标记质量；小于4关闭连接效果"; case "aspect_total_cap" -> "研究点软阈值，超过后扫描收益下降，并非存储上限"; case "special_node_rarity" -> "特殊节点稀有度，每N个节点一个，生效最小值3"; case "golem_delay" -> "傀儡目标刷新间隔，单位为服务端 tick；设为 1 时每 tick 检查工作目标"; case "golem_ignore_delay" -> "傀儡忽略失败目标的毫秒数，生效最小值1000"; case "runic_recharge_speed" -> "符文护盾补充间隔毫秒数，生效最小值500"; case "runic_recharge_delay" -> "护盾破裂后的补充等待tick数，生效最小值0"; case "runic_cost" -> "每点护盾消耗的风与地魔力百分之一单位，生效最小值0"; default -> throw new IllegalArgumentException("Missing configuration translation: " + key); };
        // The comment lines are the Chinese text, the English text, then the initial value.
        return b.comment(zh, comment, "初始值 / Initial: " + def + "; 整数范围见下方 / Integer range below.").defineInRange(key, def, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
}
