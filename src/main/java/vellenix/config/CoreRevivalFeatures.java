/*
 * Declares every core feature switch while the server config spec is being built. Each feature()
 * call registers one entry under a dotted section path, with a Chinese and an English description
 * and a default group, and returns the Option kept in a public field for other code to read. The
 * constructor is package-private, so only code in this package creates the object, and it has to
 * be made with the builder of the spec being assembled.
 */
package vellenix.config;

import net.minecraftforge.common.ForgeConfigSpec;

import thaumcraft.api.config.RevivalConfig;
import thaumcraft.api.config.RevivalProfile;

/**
 * The core module's revival_features switches in the server config. The core has its own
 * profile, so the core supplier is never asked.
 */
public class CoreRevivalFeatures extends RevivalConfig {
    /**
     * One Option per switch, each assigned exactly once in the constructor.
     */
    public final Option tableSorting; public final Option aspectSearch; public final Option autoRefill; public final Option randomResearch;
    public final Option bookSearch; public final Option bookSize; public final Option bookTutorials; public final Option listeningGuidance;
    public final Option gogglesHeadSlot; public final Option armorToughness; public final Option expandedOres; public final Option underwaterNodes;
    public final Option repeatInfusion; public final Option orderedInfusion; public final Option enhancedEnchanting; public final Option labelSelection;
    public final Option randomizedNotes; public final Option batchFocusUpgrades;

    CoreRevivalFeatures(ForgeConfigSpec.Builder builder) {
        // The profile supplier here always answers RevivalProfile.EVERYTHING.
        super(builder, false, () -> RevivalProfile.EVERYTHING);
        // The part of the path before the dot names the section: research_table, book, equipment,
        // world_generation, infusion, alchemy or focal_manipulator.
        tableSorting = feature("research_table.sorting", "研究台要素列表排序。", "Sort the aspect list at the research table.", Defaults.CONVENIENCE);
        aspectSearch = feature("research_table.aspect_search", "研究台要素搜索。", "Search the aspect list at the research table.", Defaults.CONVENIENCE);
        autoRefill = feature("research_table.auto_refill", "研究台自动补充书写工具与纸张。", "Refill scribing tools and paper at the research table automatically.", Defaults.BENEFIT);
        randomResearch = feature("research_table.random_research", "研究台随机发现研究。", "Discover random research at the research table.", Defaults.RESEARCH);
        // Registered with the other research-table switches, even though its field is declared
        // last.
        randomizedNotes = feature("research_table.randomized_notes", "研究笔记随机布局。", "Randomized research note layouts.", Defaults.CHALLENGE);
        // The book section covers search, resizing, tutorials and listening guidance.
        bookSearch = feature("book.search", "魔导手册搜索。", "Search the Thaumonomicon.", Defaults.CONVENIENCE);
        bookSize = feature("book.size", "允许调整魔导手册尺寸。", "Allow resizing the Thaumonomicon.", Defaults.CONVENIENCE);
        bookTutorials = feature("book.tutorials", "魔导手册教程分页。", "Tutorial category in the Thaumonomicon.", Defaults.BENEFIT);
        listeningGuidance = feature("book.listening_guidance", "聆听指引：提示下一步可进行的研究。", "Listening guidance: hints at the research to pursue next.", Defaults.BENEFIT);
        // The equipment section covers the goggles' head slot and armor toughness.
        gogglesHeadSlot = feature("equipment.goggles_head_slot", "揭示之护目镜可戴在头部饰品栏。", "Goggles of revealing fit the head curio slot.", Defaults.BENEFIT);
        armorToughness = feature("equipment.armor_toughness", "神秘护甲提供盔甲韧性。", "Thaumcraft armor gives armor toughness.", Defaults.BENEFIT);
        // World generation covers ore placement and underwater nodes.
        expandedOres = feature("world_generation.expanded_ores", "矿石在更多高度与深板岩中生成。", "Ores generate at more heights and in deepslate.", Defaults.CONVENIENCE);
        underwaterNodes = feature("world_generation.underwater_nodes", "海洋额外尝试生成水下节点。", "Oceans roll an extra underwater node.", Defaults.CONVENIENCE);
        // The infusion section covers repeating, pedestal order and enchanting.
        repeatInfusion = feature("infusion.repeat", "以相同材料重复上一次注魔。", "Repeat the last infusion with the same ingredients.", Defaults.BENEFIT);
        orderedInfusion = feature("infusion.ordered", "注魔台座按顺时针顺序消耗。", "Infusion pedestals are drawn in clockwise order.", Defaults.CONVENIENCE);
        enhancedEnchanting = feature("infusion.enhanced_enchanting", "增强注魔附魔。", "Enhanced infusion enchanting.", Defaults.BENEFIT);
        // Alchemy and the focal manipulator each have a single switch.
        labelSelection = feature("alchemy.label_selection", "标签可选择要素。", "Jar labels can choose their aspect.", Defaults.BENEFIT);
        batchFocusUpgrades = feature("focal_manipulator.batch_upgrades", "核心调制器可排队多项升级。", "Queue several upgrades at the focal manipulator.", Defaults.CONVENIENCE);
    }
}
