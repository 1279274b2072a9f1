/*
 * Connects research entries to JEI as their own ingredient type and recipe type, and serves as the
 * book's recipe viewer while a runtime is attached. start stores the runtime and installs this
 * object in BookRecipeViewer. refresh then keeps JEI's research ingredients and recipes in line
 * with the enabled, non-mirror definitions, adding, hiding or unhiding only the difference. The
 * static helpers share the same runtime field, so they return empty or false when no runtime is
 * set or the viewer is disabled. Helper and Renderer supply JEI with identity, validity, drawing
 * and tooltips for each research key.
 */
package vellenix.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.helpers.IModIdHelper;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.BookRecipeViewer;
import vellenix.client.ClientItemAspects;
import vellenix.client.ClientKnowledge;
import vellenix.client.LegacyGui;
import vellenix.client.ResearchBrowserScreen;
import vellenix.client.ResearchMirrorItems;
import vellenix.client.ResearchNodeTooltip;
import vellenix.client.ResearchReaderScreen;
import vellenix.content.TCItems;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchBookHint;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDefinitions;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchGuidance;
import vellenix.research.ResearchOrigins;
import vellenix.research.ResearchRules;

import thaumcraft.api.aspects.AspectViews;
import thaumcraft.api.client.ClientAspectViews;

public class JeiResearch implements BookRecipeViewer.Viewer {
    public static final IIngredientType<Value> TYPE = () -> Value.class;
    public static final RecipeType<JeiResearchRecipe> RECIPES =
            RecipeType.create("thaumcraft", "research", JeiResearchRecipe.class);
    /**
     * Static, so the static lookup and show helpers can reach it; start sets it and stop clears
     * it.
     */
    private static IJeiRuntime runtime;
    /**
     * Every recipe ever created, keyed by signature. It outlives clear(), so a later refresh can
     * unhide the same instances instead of adding duplicates.
     */
    private final Map<String, JeiResearchRecipe> registered = new LinkedHashMap<>();
    private List<JeiResearchRecipe> visible = List.of();
    private List<Value> ingredients = List.of();
    private ResearchCatalog catalog;
    /**
     * These cached values let refresh skip work when nothing it depends on has changed.
     */
    private int dataVersion = -1;
    private int aspectVersion = -1;
    private boolean active;
    private long knowledgeRevision = -1;
    /**
     * Last knowledge summary string, compared in refresh to detect changes the player has
     * revealed.
     */
    private String revelation = "";
    private String guidancePolicy = "";

    public void start(IJeiRuntime value) {
        runtime = value;
        BookRecipeViewer.viewer = this;
    }

    /**
     * Detaches from JEI and drops the registered recipes, without sending any hide or remove calls
     * to the runtime.
     */
    public void stop() {
        BookRecipeViewer.viewer = null;
        runtime = null;
        registered.clear();
        visible = List.of();
        ingredients = List.of();
        catalog = null;
    }

    /**
     * Hides the current recipes and removes the ingredients from JEI, but keeps registered, so the
     * recipe objects can be unhidden again later.
     */
    public void clear() {
        if (runtime != null) {
            if (!visible.isEmpty()) {
                runtime.getRecipeManager().hideRecipes(RECIPES, visible);
            }
            if (!ingredients.isEmpty()) {
                runtime.getIngredientManager().removeIngredientsAtRuntime(TYPE, ingredients);
            }
        }
        visible = List.of();
        ingredients = List.of();
        catalog = null;
    }

    /**
     * Rebuilds only when a cached input differs. Disabling clears everything. If aspects are not
     * ready, the call returns and changes nothing until a later call.
     */
    public void refresh(int version) {
        boolean enabled = BookRecipeViewer.enabled();
        ResearchDefinitions.Snapshot current = ResearchDefinitions.display();
        if (!enabled || current == null) {
            if (active || catalog != null) {
                clear();
            }
            active = false;
            return;
        }
        if (!ClientItemAspects.ready()) {
            return;
        }
        boolean changed = false;
        // The summary is recomputed only when the knowledge revision moves, and changed is set
        // only when the summary text differs.
        if (knowledgeRevision != ClientKnowledge.revision()) {
            knowledgeRevision = ClientKnowledge.revision();
            PlayerKnowledge knowledge = ClientKnowledge.snapshot().orElse(null);
            // Summary of what the player has revealed; a change forces the research list to be rebuilt
            String next = knowledge == null
                    ? ""
                    : knowledge.researchMarkers().toString()
                    + knowledge.guidance()
                    + knowledge.knownAspects().keySet()
                    + knowledge.scannedKeys(PlayerKnowledge.ScanKind.OBJECT)
                    + knowledge.scannedKeys(PlayerKnowledge.ScanKind.ENTITY);
            changed = !next.equals(revelation);
            revelation = next;
        }
        String policy = Boolean.toString(ResearchGuidance.enabled());
        if (!policy.equals(guidancePolicy)) {
            changed = true;
            guidancePolicy = policy;
        }
        if (active && !changed && catalog == current.catalog() && dataVersion == version
                && aspectVersion == ClientItemAspects.version()) {
            return;
        }
        active = true;
        catalog = current.catalog();
        dataVersion = version;
        aspectVersion = ClientItemAspects.version();
        List<ResearchDefinition> definitions = catalog.all().stream()
                .filter(ResearchCatalogs::enabled)
                .filter(value -> !value.mirror())
                .toList();
        List<Value> desired = definitions.stream().map(value -> new Value(value.key())).toList();
        // Ingredients are compared by record equality on the key, so only keys that appear or
        // disappear are sent to JEI.
        HashSet<Value> previousIngredients = new HashSet<>(ingredients);
        HashSet<Value> desiredIngredients = new HashSet<>(desired);
        List<Value> removeIngredients = ingredients.stream().filter(value -> !desiredIngredients.contains(value)).toList();
        List<Value> addIngredients = desired.stream().filter(value -> !previousIngredients.contains(value)).toList();
        if (!removeIngredients.isEmpty()) {
            runtime.getIngredientManager().removeIngredientsAtRuntime(TYPE, removeIngredients);
        }
        if (!addIngredients.isEmpty()) {
            runtime.getIngredientManager().addIngredientsAtRuntime(TYPE, addIngredients);
        }
        ingredients = desired;

        // Identity set: whatever is still in it after the loop was visible before but is not
        // wanted now, so it gets hidden.
        Set<JeiResearchRecipe> previous = Collections.newSetFromMap(new IdentityHashMap<>());
        previous.addAll(visible);
        ArrayList<JeiResearchRecipe> add = new ArrayList<>();
        ArrayList<JeiResearchRecipe> restore = new ArrayList<>();
        ArrayList<JeiResearchRecipe> next = new ArrayList<>();
        // Example: visible is {A, B} and the definitions are now B and a new C. C is added, B
        // stays as it is, and A remains in previous and is hidden. A later return of A unhides the
        // same instance.
        for (var definition : definitions) {
            JeiResearchRecipe recipe = JeiResearchRecipe.create(definition);
            // When a recipe with the same signature already exists, the existing instance is kept
            // and the new one is discarded.
            JeiResearchRecipe old = registered.putIfAbsent(recipe.signature(), recipe);
            if (old == null) {
                add.add(recipe);
                next.add(recipe);
            } else {
                next.add(old);
                if (!previous.remove(old)) {
                    restore.add(old);
                }
            }
        }
        if (!previous.isEmpty()) {
            runtime.getRecipeManager().hideRecipes(RECIPES, new ArrayList<>(previous));
        }
        if (!add.isEmpty()) {
            runtime.getRecipeManager().addRecipes(RECIPES, add);
        }
        if (!restore.isEmpty()) {
            runtime.getRecipeManager().unhideRecipes(RECIPES, restore);
        }
        // Ingredients are applied before recipes, and this list records the final visible set for
        // the next diff.
        visible = List.copyOf(next);
    }

    public static Value value(String key) {
        ResearchCatalog catalog = ResearchCatalogs.bundled();
        // Resolves a key through the bundled catalog's original entry when the catalog knows the
        // key, and otherwise uses the key as given.
        return new Value(catalog.find(key).map(value -> catalog.original(key).key()).orElse(key));
    }

    /**
     * Looks for a hovered research entry in the ingredient list, then the bookmarks, and finally
     * the recipes GUI, but only when that GUI is the given screen.
     */
    public static boolean openHovered(Screen screen) {
        if (runtime == null || !BookRecipeViewer.enabled()) {
            return false;
        }
        Value hovered = runtime.getIngredientListOverlay().getIngredientUnderMouse(TYPE);
        if (hovered == null) {
            hovered = runtime.getBookmarkOverlay().getIngredientUnderMouse(TYPE);
        }
        if (hovered == null && screen == runtime.getRecipesGui()) {
            hovered = runtime.getRecipesGui().getIngredientUnderMouse(TYPE).orElse(null);
        }
        return hovered != null && JeiResearchLink.open(hovered.key());
    }

    public static Component name(Value value) {
        return Component.m_237115_("tc.research_name." + value.key());
    }

    /**
     * Maps a key to JEI's show-recipe binding (OUTPUT role) or show-uses binding (INPUT role), and
     * is empty for any other key.
     */
    public static Optional<RecipeIngredientRole> keyRole(InputConstants.Key key) {
        if (runtime == null || !BookRecipeViewer.enabled()) {
            return Optional.empty();
        }
        if (runtime.getKeyMappings().getShowRecipe().isActiveAndMatches(key)) {
            return Optional.of(RecipeIngredientRole.OUTPUT);
        }
        if (runtime.getKeyMappings().getShowUses().isActiveAndMatches(key)) {
            return Optional.of(RecipeIngredientRole.INPUT);
        }
        return Optional.empty();
    }

    /**
     * Returns false only when the screen before was the research browser or reader and is still
     * the current screen after JEI was asked to show the focus.
     */
    public static <T> boolean show(IIngredientType<T> type, T value, RecipeIngredientRole role) {
        if (runtime == null || !BookRecipeViewer.enabled()) {
            return false;
        }
        IFocus<T> focus = runtime.getJeiHelpers().getFocusFactory().createFocus(role, type, value);
        Screen before = Minecraft.m_91087_().f_91080_;
        runtime.getRecipesGui().show(focus);
        return before != Minecraft.m_91087_().f_91080_
                || !(before instanceof ResearchBrowserScreen || before instanceof ResearchReaderScreen);
    }

    @Override
    public boolean show(String research, ItemStack item, InputConstants.Key key) {
        // Mouse buttons 0 and 1, the left and right buttons in GLFW numbering, are never treated
        // as lookup keys.
        if (key.m_84868_() == InputConstants.Type.MOUSE && (key.m_84873_() == 0 || key.m_84873_() == 1)) {
            return false;
        }
        Optional<RecipeIngredientRole> role = keyRole(key);
        if (role.isEmpty()) {
            return false;
        }
        // A non-empty item takes priority over the research key, and an empty key with an empty
        // item gives false.
        if (!item.m_41619_()) {
            return show(VanillaTypes.ITEM_STACK, item, role.get());
        }
        return !research.isEmpty() && show(TYPE, value(research), role.get());
    }

    /**
     * Tooltip line naming the current show-recipe and show-uses bindings, drawn in dark gray.
     */
    @Override
    public Component hint() {
        return Component.m_237110_(
                        "thaumcraft.jei.research_keys",
                        runtime.getKeyMappings().getShowRecipe().getTranslatedKeyMessage(),
                        runtime.getKeyMappings().getShowUses().getTranslatedKeyMessage())
                .m_130940_(ChatFormatting.DARK_GRAY);
    }

    /**
     * Empty when no runtime is attached or when JEI has mod-name display turned off.
     */
    @Override
    public Optional<Component> modName(String modId) {
        if (runtime == null) {
            return Optional.empty();
        }
        IModIdHelper helper = runtime.getJeiHelpers().getModIdHelper();
        return helper.isDisplayingModNameEnabled()
                ? Optional.of(Component.m_237113_(helper.getFormattedModNameForModId(modId)))
                : Optional.empty();
    }

    /**
     * Only keys known to the bundled catalog give a result; the mod id comes from that key's
     * original entry.
     */
    public static Optional<Component> modNameForResearch(String key) {
        ResearchCatalog catalog = ResearchCatalogs.bundled();
        return catalog.find(key).flatMap(value -> BookRecipeViewer.modName(catalog.original(key).modId()));
    }

    /**
     * The key alone defines equality and hashing, which the ingredient diff in refresh and JEI's
     * unique id both rely on.
     */
    public record Value(String key) {
    }

    /**
     * Tells JEI how to identify, name and validate research ingredients, all through the bundled
     * catalog.
     */
    public static class Helper implements IIngredientHelper<Value> {
        @Override
        public IIngredientType<Value> getIngredientType() {
            return TYPE;
        }

        @Override
        public String getDisplayName(Value value) {
            return Component.m_237110_("thaumcraft.jei.research_name", name(value)).getString();
        }

        @Override
        public String getUniqueId(Value value, UidContext context) {
            return value.key();
        }

        @Override
        public String getDisplayModId(Value value) {
            // Uses the original entry's mod id for known keys, otherwise the namespace derived by
            // ResearchOrigins.
            ResearchCatalog catalog = ResearchCatalogs.bundled();
            return catalog.find(value.key())
                    .map(definition -> catalog.original(value.key()).modId())
                    .orElseGet(() -> ResearchOrigins.namespace(value.key()));
        }

        @Override
        public ResourceLocation getResourceLocation(Value value) {
            // Hex-encoding the UTF-8 bytes of the key makes any key a valid resource path of
            // lowercase hex digits.
            return ResourceLocation.parse(
                    "thaumcraft:research/" + HexFormat.of().formatHex(value.key().getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public Value copyIngredient(Value value) {
            // Sharing the instance is enough because the record holds only an immutable String.
            return value;
        }

        @Override
        public String getErrorInfo(Value value) {
            return String.valueOf(value);
        }

        @Override
        public boolean isValidIngredient(Value value) {
            // A key counts as valid only while the bundled catalog contains it.
            return value != null && ResearchCatalogs.bundled().find(value.key()).isPresent();
        }

        @Override
        public ItemStack getCheatItemStack(Value value) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Draws a research entry as its display icon plus a half-size book badge.
     */
    public static class Renderer implements IIngredientRenderer<Value> {
        private static final ItemStack BOOK = new ItemStack(TCItems.THAUMONOMICON.get());
        private static final int BOOK_SIZE = 8;

        @Override
        public void render(GuiGraphics graphics, Value value) {
            ResearchDefinition research = ResearchCatalogs.bundled().find(value.key()).orElse(null);
            // An unknown key draws nothing, not even the badge.
            if (research == null) {
                return;
            }
            ResearchDefinition.Display display = research.display();
            // The icon is chosen using the current time. The first present option among aspect,
            // item and resource is drawn.
            var icon = display.icon(System.currentTimeMillis());
            if (icon.isPresent() && icon.get().aspect().isPresent()) {
                var aspect = TCAspects.catalog().require(icon.get().aspect().orElseThrow());
                var view = ClientAspectViews.view(aspect);
                int color = view.color();
                // Splits packed RGB into 0 to 1 channels; for example 0xFF8000 gives 1, about
                // 0.502 and 0. The colour is reset to white afterwards so later draws are not
                // tinted.
                graphics.m_280246_((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, 1);
                LegacyGui.blit(graphics, view.texture(), 0, 0, 0, 0, 16, 16, 16, 16);
                graphics.m_280246_(1, 1, 1, 1);
            } else if (icon.isPresent() && icon.get().item().isPresent()) {
                ResearchDisplayItems.bundled()
                        .resolve(icon.get().item().orElseThrow(), System.currentTimeMillis())
                        .ifPresent(stack -> ResearchMirrorItems.draw(graphics, stack, 0, 0));
            } else if (icon.isPresent() && icon.get().resource().isPresent()) {
                LegacyGui.blit(
                        graphics,
                        ResourceLocation.parse(icon.get().resource().orElseThrow()),
                        0,
                        0,
                        0,
                        0,
                        16,
                        16,
                        16,
                        16);
            }

            // Small book badge drawn over the icon's bottom-right corner
            PoseStack pose = graphics.m_280168_();
            // The finally block restores the pose stack even if drawing the book throws.
            pose.m_85836_();
            try {
                pose.m_252880_(8, 8, 64);
                pose.m_85841_(.5F, .5F, 1);
                ResearchMirrorItems.draw(graphics, BOOK, 0, 0);
            } finally {
                pose.m_85849_();
            }
        }

        /**
         * This variant keeps only the text elements and drops any TooltipComponent entries.
         */
        @Override
        public List<Component> getTooltip(Value value, TooltipFlag flag) {
            return elements(value).stream()
                    .flatMap(element -> element.left().stream())
                    .flatMap(text -> ResearchNodeTooltip.textLines(text).stream())
                    .toList();
        }

        /**
         * This variant passes text lines and components to the builder in their original order.
         */
        @Override
        public void getTooltip(ITooltipBuilder builder, Value value, TooltipFlag flag) {
            elements(value).forEach(element -> element
                    .ifLeft(text -> builder.addAll(ResearchNodeTooltip.textLines(text)))
                    .ifRight(builder::add));
        }

        /**
         * Returns just the research name unless the Minecraft check passes, the key is in the
         * bundled catalog and a knowledge snapshot exists.
         */
        private List<Either<FormattedText, TooltipComponent>> elements(Value value) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (!minecraft.m_18695_()) {
                return List.of(Either.left(JeiResearch.name(value)));
            }
            ResearchCatalog catalog = ResearchCatalogs.bundled();
            ResearchDefinition research = catalog.find(value.key()).orElse(null);
            PlayerKnowledge knowledge = ClientKnowledge.snapshot().orElse(null);
            if (research == null || knowledge == null) {
                return List.of(Either.left(JeiResearch.name(value)));
            }
            ResearchRules rules = new ResearchRules(catalog, ResearchCatalogs::enabled);
            boolean complete = rules.completed(knowledge, research.key());
            boolean visible = new ResearchBookActions(TCAspects.catalog(), catalog, ResearchCatalogs::enabled)
                    .visible(knowledge, research);
            // Ready requires both visibility and met prerequisites. The state is COMPLETE when the
            // research is completed, AVAILABLE when ready, and LOCKED otherwise.
            boolean ready = visible && rules.prerequisites(knowledge, research.key());
            ResearchBrowser.State state = complete
                    ? ResearchBrowser.State.COMPLETE
                    : ready ? ResearchBrowser.State.AVAILABLE : ResearchBrowser.State.LOCKED;
            ResearchBrowser.Frame frame = ResearchBrowser.Frame.NORMAL;
            // The entry is hidden only when it is neither visible nor completed.
            boolean hidden = !visible && !complete;
            // Builds a browser node at (0, 0) with a normal frame so the browser's tooltip code
            // can be reused unchanged.
            ResearchBrowser.Node node = new ResearchBrowser.Node(
                    research, 0, 0, state, ready, frame, hidden, research);
            // Without a hint from the browser screen, an empty hint is used.
            ResearchBookHint hint = ResearchBrowserScreen.hintFor(node)
                    .orElse(new ResearchBookHint("", false, List.of()));
            ArrayList<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>(
                    ResearchNodeTooltip.nativeElements(
                            node,
                            hint,
                            minecraft.m_91268_().m_85445_(),
                            false));
            // Adds a dark gray line after the native tooltip elements, and the result is returned
            // as an immutable copy.
            elements.add(Either.left(Component.m_237115_("thaumcraft.jei.ctrl_research")
                    .m_130940_(ChatFormatting.DARK_GRAY)));
            return List.copyOf(elements);
        }
    }
}
