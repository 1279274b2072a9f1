/*
 * Registers the aspect editor's pack subcommands and the aspects explain command, and turns each
 * one into either a queued change to the world's editor pack or a report on current data. Every
 * command body goes through run, which turns a thrown exception into a failure message and a
 * result of 0. Commands that change data go through update, which passes a pack operation and a
 * list of pack ids to disable to AspectEditorServer and relays the outcome. Migration collects
 * rows from enabled legacy packs, and export and import move rows through a per-world exchange
 * folder. Explain resolves an item, block or entity's aspects and prints how they were derived.
 */
package vellenix.aspect.editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetResolver;

final class EditorPackCommands {
    private EditorPackCommands() {
    }

    /**
     * A command body that may throw; run catches whatever it throws, so nothing escapes to
     * Brigadier.
     */
    @FunctionalInterface
    private interface Action {
        void run(CommandSourceStack source) throws Exception;
    }

    /**
     * Returns 1 when the action completes and 0 when it throws. The exception message goes to the
     * source as a failure, and String.valueOf turns a null message into the text "null".
     */
    private static int run(CommandSourceStack source, Action action) {
        try {
            action.run(source);
            return 1;
        } catch (Exception error) {
            source.m_81352_(Component.m_237113_(String.valueOf(error.getMessage())));
            return 0;
        }
    }

    private static void say(CommandSourceStack source, String text) {
        source.m_288197_(() -> Component.m_237113_(text), false);
    }

    /**
     * Attaches undo, restore, migrate, export and import under the supplied editor node, and
     * builds a separate explain node. Both end up under the thaumcraft root, with explain reached
     * through the aspects literal.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher, LiteralArgumentBuilder<CommandSourceStack> editor) {
        // Undo hands EditorWorldPack.change an edit that does nothing, with the trailing flag set
        // to true, so the step being reverted is chosen there; no packs are disabled.
        editor.then(Commands.m_82127_("undo").executes(c -> run(c.getSource(),
                s -> update(s, root -> EditorWorldPack.change(root, "撤销", ignore -> {
                }, true), List.of()))));
        editor.then(Commands.m_82127_("restore").then(Commands.m_82129_("target", StringArgumentType.greedyString())
                .executes(c -> run(c.getSource(), s -> {
                    String target = StringArgumentType.getString(c, "target");
                    // The key is checked before anything is queued, so a malformed target fails
                    // here in run with its own message.
                    EditorDefinitions.validateKey(target);
                    // Removes every row whose target field equals the given key.
                    update(s, root -> EditorWorldPack.change(root, "恢复 " + target,
                            rows -> rows.values().removeIf(r -> r.get("target").getAsString().equals(target)), false), List.of());
                }))));
        // Without the confirm literal, migrate only lists the matching pack ids and changes
        // nothing.
        editor.then(Commands.m_82127_("migrate").executes(c -> run(c.getSource(), s -> {
            List<String> ids = legacy(s);
            say(s, ids.size() + " 个已启用的旧编辑包：" + ids + "。确认后执行 /thaumcraft aspecteditor migrate confirm");
        })).then(Commands.m_82127_("confirm").executes(c -> run(c.getSource(), EditorPackCommands::migrate))));
        editor.then(Commands.m_82127_("export").then(Commands.m_82127_("json").executes(c -> run(c.getSource(),
                s -> export(s, false)))).then(Commands.m_82127_("kubejs").executes(c -> run(c.getSource(), s -> export(s, true)))));
        // word() stops at the first space; importFile then narrows the accepted names further.
        editor.then(Commands.m_82127_("import").then(Commands.m_82129_("file", StringArgumentType.word())
                .executes(c -> run(c.getSource(), s -> importFile(s, StringArgumentType.getString(c, "file"))))));

        LiteralArgumentBuilder<CommandSourceStack> explain = Commands.m_82127_("explain")
                .then(Commands.m_82127_("held").executes(c -> run(c.getSource(), s -> {
                    // Explains whatever the source holds in its main hand, so NBT on that stack
                    // reaches the explanation; an empty hand is rejected.
                    ItemStack stack = s.m_81375_().m_21205_();
                    if (stack.m_41619_()) throw new IllegalArgumentException("主手为空");
                    explain(s, "item", ForgeRegistries.ITEMS.getKey(stack.m_41720_()), stack);
                })));
        // Each kind gets its own literal, and each lambda captures that iteration's kind. These
        // pass ItemStack.f_41583_ as the held stack; when that stack reports empty, explain builds
        // a new one from the id.
        for (String kind : List.of("item", "block", "entity")) {
            explain.then(Commands.m_82127_(kind).then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                    .executes(c -> run(c.getSource(), s -> explain(s, kind,
                            ResourceLocationArgument.m_107011_(c, "id"), ItemStack.f_41583_)))));
        }
        dispatcher.register(Commands.m_82127_("thaumcraft").then(editor).then(Commands.m_82127_("aspects").then(explain)));
    }

    /**
     * An exception from submit itself reaches run. The callback sends text as a success or a
     * failure depending on ok, but it does not change the 1 that run returns once submit returns
     * normally.
     */
    private static void update(CommandSourceStack source, AspectEditorServer.Operation operation, List<String> disable)
            throws Exception {
        AspectEditorServer.submit(source.m_81377_(), operation, disable, (ok, text) -> {
            if (ok) say(source, text); else source.m_81352_(Component.m_237113_(text));
        });
    }

    // Enabled packs written by the old editor: "file/tc4_aspects_<19-digit order>_<name>"
    private static List<String> legacy(CommandSourceStack source) {
        // For example, file/tc4_aspects_0000000000000000042_ores matches, while an order of 18
        // digits or a missing name after the last underscore does not.
        return source.m_81377_().m_129891_().m_10523_().stream()
                .filter(id -> id.matches("file/tc4_aspects_[0-9]{19}_.+")).toList();
    }

    /**
     * The legacy packs must still be enabled, because their JSON is read from the live resource
     * manager. Their ids are then also passed as the disable list.
     */
    private static void migrate(CommandSourceStack source) throws Exception {
        List<String> ids = legacy(source);
        if (ids.isEmpty()) {
            say(source, "没有启用的旧编辑包。");
            return;
        }
        // Keying by location gives a fixed order before the sort below.
        TreeMap<ResourceLocation, JsonElement> files = new TreeMap<>();
        // Lists every aspect_editor JSON file in the loaded resources and keeps only those whose
        // source pack id is one of the legacy ids.
        Map<ResourceLocation, Resource> resources = source.m_81377_().m_177941_().m_214159_(
                "aspect_editor", id -> id.m_135815_().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            if (ids.contains(entry.getValue().m_215506_())) {
                try (BufferedReader reader = entry.getValue().m_215508_()) {
                    files.put(entry.getKey(), JsonParser.parseReader(reader));
                }
            }
        }
        // Enabled legacy packs that have no aspect_editor JSON leave nothing to migrate, and this
        // is reported as an error rather than queued as an empty change.
        if (files.isEmpty()) throw new IllegalArgumentException("没有可迁移的旧文件");
        LinkedHashMap<String, JsonObject> edits = new LinkedHashMap<>();
        // Decoded packs are applied in ascending order value. The stream sort is stable, so packs
        // with equal orders keep the location order from the TreeMap.
        for (EditorDefinitions legacy : files.values().stream().map(EditorDefinitions::decode)
                .sorted(Comparator.comparingLong(EditorDefinitions::order)).toList()) {
            legacy.entries().forEach((key, amounts) -> {
                JsonObject row = EditorWorldPack.set(key, null, amounts);
                row.addProperty("legacy_order", legacy.order());
                // Removing before putting moves the key to the end of the LinkedHashMap. For
                // example, a key set by order 5 and then by order 9 ends up holding the order 9
                // row, placed after the keys that only the order 5 pack set.
                edits.remove(key);
                edits.put(key, row);
            });
        }
        // legacy_index records each row's final position, 0 to n-1, in that insertion order.
        int index = 0;
        for (JsonObject row : edits.values()) {
            row.addProperty("legacy_index", index++);
        }
        update(source, root -> EditorWorldPack.migrate(root, "迁移 " + ids.size() + " 个旧包", edits), ids);
    }

    /**
     * Resolves thaumcraft_aspect_io under the normalised absolute world path for
     * LevelResource.f_78182_ and creates it if it is missing. A symbolic link at that spot is
     * rejected before createDirectories runs.
     */
    private static Path exchange(CommandSourceStack source) throws Exception {
        Path folder = source.m_81377_().m_129843_(LevelResource.f_78182_).toAbsolutePath()
                .normalize().resolve("thaumcraft_aspect_io");
        if (Files.isSymbolicLink(folder)) throw new IllegalArgumentException("Invalid import/export directory");
        return Files.createDirectories(folder);
    }

    /**
     * Reads the current rows from the world pack under LevelResource.f_78180_, writes them to a
     * new file in the exchange folder, and reports the file's full path to the source.
     */
    private static void export(CommandSourceStack source, boolean script) throws Exception {
        JsonArray rows = EditorWorldPack.rows(source.m_81377_().m_129843_(LevelResource.f_78180_));
        // createTempFile adds a unique part to the prefix, so repeated exports never overwrite
        // each other.
        Path file = Files.createTempFile(exchange(source), "aspect_overrides_", script ? ".js" : ".json");
        JsonObject root = new JsonObject();
        root.addProperty("format", 1);
        root.add("entries", rows);
        Gson pretty = new GsonBuilder().setPrettyPrinting().create();
        // The script form emits one overrideEntry call per row, using the row's compact JSON, and
        // drops the format wrapper. Only the JSON form has the shape and name that importFile
        // accepts.
        if (script) {
            StringBuilder content = new StringBuilder("ThaumcraftEvents.aspects(event => {\n");
            for (JsonElement row : rows) content.append("  event.overrideEntry(").append(row).append(")\n");
            content.append("})\n");
            Files.writeString(file, content);
        } else {
            Files.writeString(file, pretty.toJson(root));
        }
        say(source, file.toString());
    }

    private static void importFile(CommandSourceStack source, String name) throws Exception {
        // Only letters, digits, underscore and hyphen may come before .json, so the name cannot
        // hold separators or dots and resolves directly inside the exchange folder.
        if (!name.matches("[A-Za-z0-9_-]+\\.json")) throw new IllegalArgumentException("Invalid JSON file name");
        Path file = exchange(source).resolve(name);
        // With NOFOLLOW_LINKS, a symbolic link is not a regular file. The size cap is 4 × 1024 ×
        // 1024 = 4194304 bytes.
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS) || Files.size(file) > 4L * 1024 * 1024) {
            throw new IllegalArgumentException("Missing or oversized file");
        }
        JsonArray rows;
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // 1 is the format value that export writes.
            if (json.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported format");
            rows = json.getAsJsonArray("entries");
        }
        // Every row is validated before anything is queued, so one bad row rejects the whole
        // import.
        if (rows.size() > 16384) throw new IllegalArgumentException("Too many rows");
        for (JsonElement value : rows) EditorWorldPack.validateDraft(value.getAsJsonObject());
        update(source, root -> EditorPackStore.write(root, "导入", "admin", rows), List.of());
    }

    /**
     * Checks the id with AspectRegistryTargets.editor first. It then builds a tag predicate, NBT
     * or block properties, and resolved amounts, each kind from its own source, and passes them
     * all to AspectExplanation.
     */
    private static void explain(CommandSourceStack source, String kind, ResourceLocation id, ItemStack held)
            throws Exception {
        if (!AspectRegistryTargets.editor(kind, id.toString())) {
            throw new IllegalArgumentException("Unknown " + kind + " " + id);
        }
        CompoundTag nbt = null;
        Map<String, String> properties = Map.of();
        AspectDataSet files = ServerAspectData.snapshot();
        Predicate<String> tags;
        AspectAmounts amounts;
        switch (kind) {
            case "item" -> {
                // With no held stack, a one-item stack is built from the registry. nbt then comes
                // from that stack and may be null.
                ItemStack stack = held.m_41619_() ? new ItemStack((ItemLike) ForgeRegistries.ITEMS.getValue(id)) : held;
                nbt = stack.m_41783_();
                tags = t -> stack.m_204117_(ItemTags.create(ResourceLocation.parse(t)));
                amounts = ItemStackAspects.resolve(stack).orElseGet(AspectAmounts::new);
            }
            case "block" -> {
                // Uses the block's default state, so the properties and amounts reflect default
                // property values only.
                BlockState state = ForgeRegistries.BLOCKS.getValue(id).m_49966_();
                tags = EditorResources.blockTags(state);
                properties = BlockScanTargets.properties(state);
                amounts = ScanTargetResolver.blockState(state).map(ScanTarget::aspects).orElseGet(AspectAmounts::new);
            }
            case "entity" -> {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
                tags = EditorResources.entityTags(type);
                // Editor-defined entity amounts come first. Otherwise a preview is taken from
                // EditorEntityDefaults over the snapshot, with a key filter that accepts every
                // key. Overrides that match the entity are then applied on top of that base.
                Optional<AspectAmounts> base = EditorResources.entity(type).or(() ->
                        new EditorEntityDefaults(files, TCAspects.catalog(), k -> true).preview(id.toString()));
                amounts = AspectOverrides.apply(EditorResources.overrides().match(kind, id.toString(), tags, null),
                        () -> base, TCAspects.catalog()).orElseGet(AspectAmounts::new);
            }
            // Unreachable from the registered commands, which only pass item, block or entity.
            default -> throw new IllegalArgumentException(kind);
        }
        say(source, kind + ":" + id);
        AspectExplanation.describe(files, EditorResources.overrides(), kind, id.toString(), tags,
                nbt, properties, EditorDefinitions.values(amounts)).forEach(line -> say(source, line));
    }
}
