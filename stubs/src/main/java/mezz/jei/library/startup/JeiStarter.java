// Stand-in for JEI's JeiStarter (host): what JEI does once the client has loaded: construct the @JeiPlugin classes, run their registrations in JEI's order, build the runtime from what they registered and hand it to them. Nothing is drawn.
package mezz.jei.library.startup;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IScrollGridWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.helpers.IModIdHelper;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.advanced.ISimpleRecipeManagerPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiKeyMapping;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.gui.ingredients.IngredientFilter;

public final class JeiStarter {
    private static final Logger LOGGER = LoggerFactory.getLogger("jei");

    /** One registered ingredient type: its helper and the values the list holds, in order; nothing is drawn, so its renderer is not kept. */
    private record Ingredients<V>(IIngredientType<V> type, IIngredientHelper<V> helper, List<V> values) {}
    /** An information page: the stacks it is about and its text. */
    public record Info(List<ItemStack> stacks, List<Component> text) {}
    public record Typed<T>(IIngredientType<T> getType, T getIngredient) implements ITypedIngredient<T> {}
    private record Focus<V>(RecipeIngredientRole getRole, ITypedIngredient<V> getTypedValue) implements IFocus<V> {}
    private record FocusGroup(List<IFocus<?>> getAllFocuses) implements IFocusGroup {}

    private final List<IModPlugin> plugins;
    private final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> subtypes = new HashMap<>();
    private final Map<IIngredientType<?>, Ingredients<?>> ingredients = new LinkedHashMap<>();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new HashMap<>();
    private final Map<RecipeType<?>, Set<Object>> hidden = new HashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new HashMap<>();
    private final List<Info> infos = new ArrayList<>();
    private final Map<RecipeType<?>, List<IRecipeTransferHandler<?, ?>>> transfers = new HashMap<>();
    private final Map<RecipeType<?>, List<ISimpleRecipeManagerPlugin<?>>> managerPlugins = new HashMap<>();
    private final IngredientFilter filter = new IngredientFilter(this::allTyped, this::displayName, this::modId);
    private Runtime runtime;

    public JeiStarter(List<IModPlugin> plugins) { this.plugins = List.copyOf(plugins); }

    /** How JEI finds plugins: every class marked @JeiPlugin, made with its no-argument constructor. */
    public static List<IModPlugin> plugins(Collection<Class<?>> classes) {
        List<IModPlugin> found = new ArrayList<>();
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(JeiPlugin.class) || !IModPlugin.class.isAssignableFrom(type)) continue;
            try {
                found.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError failure) {
                LOGGER.error("Failed to load JEI plugin {}", type.getName(), failure);
            }
        }
        return found;
    }

    /**
     * The registration phases in JEI's order, each plugin in turn; a plugin that throws is logged
     * and the others go on. The item list is every registered item's plain stack.
     */
    public IJeiRuntime start() {
        List<ItemStack> items = new ArrayList<>();
        // JEI fills its item list from the creative tabs' contents, subtype variants included.
        // This stub takes one plain stack per registered item, so stacks that differ only by their
        // data never appear in the list.
        for (Item item : ForgeRegistries.ITEMS.getValues()) if (item != Items.f_41852_) items.add(new ItemStack(item));
        ingredients.put(VanillaTypes.ITEM_STACK, new Ingredients<>(VanillaTypes.ITEM_STACK, new ItemHelper(), items));
        Helpers helpers = new Helpers();
        phase("registerItemSubtypes", plugin -> plugin.registerItemSubtypes((ISubtypeRegistration) subtypes::put));
        phase("registerIngredients", plugin -> plugin.registerIngredients(new IModIngredientRegistration() {
            @Override public <V> void register(IIngredientType<V> type, Collection<V> all, IIngredientHelper<V> helper, IIngredientRenderer<V> renderer) {
                if (ingredients.containsKey(type)) throw new IllegalArgumentException("Ingredient type already registered: " + type.getIngredientClass());
                ingredients.put(type, new Ingredients<>(type, helper, new ArrayList<>(all)));
            }
        }));
        phase("registerCategories", plugin -> plugin.registerCategories(new IRecipeCategoryRegistration() {
            @Override public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> category : added) {
                    if (category(category.getRecipeType()) != null) throw new IllegalArgumentException("Recipe category already registered: " + category.getRecipeType().getUid());
                    categories.add(category);
                }
            }
            @Override public IJeiHelpers getJeiHelpers() { return helpers; }
        }));
        IngredientManager ingredientManager = new IngredientManager();
        phase("registerRecipes", plugin -> plugin.registerRecipes(new IRecipeRegistration() {
            @Override public <T> void addRecipes(RecipeType<T> type, List<T> added) {
                if (category(type) == null) throw new IllegalArgumentException("No recipe category for " + type.getUid());
                recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
            }
            @Override public void addItemStackInfo(List<ItemStack> stacks, Component... text) { infos.add(new Info(List.copyOf(stacks), List.of(text))); }
            @Override public IIngredientManager getIngredientManager() { return ingredientManager; }
        }));
        phase("registerRecipeTransferHandlers", plugin -> plugin.registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
            @Override public IRecipeTransferHandlerHelper getTransferHelper() { return helpers; }
            @Override public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass, MenuType<C> menuType, RecipeType<R> recipeType,
                                                                                              int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
                addRecipeTransferHandler(new SlotTransfer<>(new IRecipeTransferInfo<C, R>() {
                    @Override public Class<? extends C> getContainerClass() { return containerClass; }
                    @Override public Optional<MenuType<C>> getMenuType() { return Optional.ofNullable(menuType); }
                    @Override public RecipeType<R> getRecipeType() { return recipeType; }
                    @Override public boolean canHandle(C container, R recipe) { return true; }
                    @Override public List<Slot> getRecipeSlots(C container, R recipe) { return container.f_38839_.subList(recipeSlotStart, recipeSlotStart + recipeSlotCount); }
                    @Override public List<Slot> getInventorySlots(C container, R recipe) { return container.f_38839_.subList(inventorySlotStart, inventorySlotStart + inventorySlotCount); }
                }), recipeType);
            }
            @Override public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType) {
                transfers.computeIfAbsent(recipeType, key -> new ArrayList<>()).add(handler);
            }
        }));
        phase("registerRecipeCatalysts", plugin -> plugin.registerRecipeCatalysts((catalyst, types) -> {
            for (RecipeType<?> type : types) catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(catalyst.m_41777_());
        }));
        phase("registerAdvanced", plugin -> plugin.registerAdvanced(new IAdvancedRegistration() {
            @Override public <T> void addTypedRecipeManagerPlugin(RecipeType<T> type, ISimpleRecipeManagerPlugin<T> managerPlugin) {
                managerPlugins.computeIfAbsent(type, key -> new ArrayList<>()).add(managerPlugin);
            }
        }));
        runtime = new Runtime(helpers, ingredientManager);
        phase("onRuntimeAvailable", plugin -> plugin.onRuntimeAvailable(runtime));
        return runtime;
    }

    /** What JEI does when the client leaves the game or reloads: every plugin lets go of the runtime. */
    public void stop() {
        phase("onRuntimeUnavailable", IModPlugin::onRuntimeUnavailable);
        runtime = null;
    }

    private void phase(String name, Consumer<IModPlugin> call) {
        for (IModPlugin plugin : plugins) {
            try {
                call.accept(plugin);
            } catch (RuntimeException | LinkageError failure) {
                LOGGER.error("Caught an error from mod plugin: {} {}", plugin.getClass(), name, failure);
            }
        }
    }

    // Host side: what the plugins registered, as JEI's own screens read it.
    public List<IRecipeCategory<?>> categories() { return List.copyOf(categories); }
    public List<ItemStack> catalysts(RecipeType<?> type) { return List.copyOf(catalysts.getOrDefault(type, List.of())); }
    public List<IRecipeTransferHandler<?, ?>> transferHandlers(RecipeType<?> type) { return List.copyOf(transfers.getOrDefault(type, List.of())); }
    public List<Info> infos() { return List.copyOf(infos); }

    @SuppressWarnings("unchecked")
    private <T> IRecipeCategory<T> category(RecipeType<T> type) {
        for (IRecipeCategory<?> category : categories) if (category.getRecipeType().equals(type)) return (IRecipeCategory<T>) category;
        return null;
    }

    @SuppressWarnings("unchecked")
    private <V> Ingredients<V> ingredients(IIngredientType<V> type) {
        Ingredients<V> found = (Ingredients<V>) ingredients.get(type);
        if (found == null) throw new IllegalArgumentException("Unknown ingredient type " + type.getIngredientClass());
        return found;
    }

    private List<ITypedIngredient<?>> allTyped() {
        List<ITypedIngredient<?>> all = new ArrayList<>();
        for (Ingredients<?> entry : ingredients.values()) typed(entry, all);
        return all;
    }

    private static <V> void typed(Ingredients<V> entry, List<ITypedIngredient<?>> out) {
        for (V value : entry.values()) out.add(new Typed<>(entry.type(), value));
    }

    private <V> String displayName(ITypedIngredient<V> typed) { return ingredients(typed.getType()).helper().getDisplayName(typed.getIngredient()); }
    private <V> String modId(ITypedIngredient<V> typed) { return ingredients(typed.getType()).helper().getDisplayModId(typed.getIngredient()); }

    /** The id JEI compares values by; a type nobody registered compares by its text. */
    private <V> String uid(ITypedIngredient<V> typed) {
        @SuppressWarnings("unchecked") Ingredients<V> entry = (Ingredients<V>) ingredients.get(typed.getType());
        return entry == null ? String.valueOf(typed.getIngredient()) : entry.helper().getUniqueId(typed.getIngredient(), UidContext.Recipe);
    }

    /** JEI's own item stack helper: an item's stacks differ only where a subtype interpreter says so. */
    private final class ItemHelper implements IIngredientHelper<ItemStack> {
        @Override public IIngredientType<ItemStack> getIngredientType() { return VanillaTypes.ITEM_STACK; }
        @Override public String getDisplayName(ItemStack stack) { return stack.m_41786_().getString(); }
        @Override public String getUniqueId(ItemStack stack, UidContext context) {
            String id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
            IIngredientSubtypeInterpreter<ItemStack> interpreter = subtypes.get(stack.m_41720_());
            String subtype = interpreter == null ? "" : interpreter.apply(stack, context);
            return subtype.isEmpty() ? id : id + ":" + subtype;
        }
        @Override public ResourceLocation getResourceLocation(ItemStack stack) { return ForgeRegistries.ITEMS.getKey(stack.m_41720_()); }
        @Override public ItemStack copyIngredient(ItemStack stack) { return stack.m_41777_(); }
        @Override public String getErrorInfo(ItemStack stack) { return String.valueOf(stack); }
        @Override public long getAmount(ItemStack stack) { return stack.m_41613_(); }
        @Override public boolean isValidIngredient(ItemStack stack) { return !stack.m_41619_(); }
        @Override public ItemStack getCheatItemStack(ItemStack stack) { return stack.m_41777_(); }
    }

    private final class IngredientManager implements IIngredientManager {
        @Override public <V> Collection<V> getAllIngredients(IIngredientType<V> type) { return List.copyOf(ingredients(type).values()); }
        @Override public <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> type) { return ingredients(type).helper(); }

        /** A value whose unique id the list already holds is not added twice. */
        @Override public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> added) {
            Ingredients<V> entry = ingredients(type);
            Set<String> known = new LinkedHashSet<>();
            for (V value : entry.values()) known.add(entry.helper().getUniqueId(value, UidContext.Ingredient));
            for (V value : added) if (known.add(entry.helper().getUniqueId(value, UidContext.Ingredient))) entry.values().add(entry.helper().copyIngredient(value));
            filter.onIngredientsAdded();
        }

        /** Values are removed by unique id, so an equal copy removes the listed one. */
        @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
            Ingredients<V> entry = ingredients(type);
            Set<String> gone = new LinkedHashSet<>();
            for (V value : removed) gone.add(entry.helper().getUniqueId(value, UidContext.Ingredient));
            entry.values().removeIf(value -> gone.contains(entry.helper().getUniqueId(value, UidContext.Ingredient)));
            filter.onIngredientsRemoved();
        }
    }

    private static final class Drawable implements IDrawable {
        private final int width, height;
        private final ItemStack stack;
        Drawable(int width, int height, ItemStack stack) { this.width = width; this.height = height; this.stack = stack; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public void draw(GuiGraphics guiGraphics, int x, int y) { if (!stack.m_41619_()) guiGraphics.m_280480_(stack, x, y); }
    }

    private final class Helpers implements IJeiHelpers, IGuiHelper, IModIdHelper, IFocusFactory, IRecipeTransferHandlerHelper {
        @Override public IGuiHelper getGuiHelper() { return this; }
        @Override public IFocusFactory getFocusFactory() { return this; }
        @Override public IModIdHelper getModIdHelper() { return this; }
        @Override public IDrawable createBlankDrawable(int width, int height) { return new Drawable(width, height, ItemStack.f_41583_); }
        @Override public IDrawable createDrawableItemStack(ItemStack stack) { return new Drawable(16, 16, stack.m_41777_()); }
        /**
         * This is always true in this stub. JEI reads it from its config, where the player can
         * turn mod names off.
         */
        @Override public boolean isDisplayingModNameEnabled() { return true; }
        /** Blue italic, as JEI shows mod names under ingredients. */
        @Override public String getFormattedModNameForModId(String modId) {
            return "\u00a79\u00a7o" + ModList.get().getMods().stream().filter(mod -> mod.getModId().equals(modId)).findFirst().map(IModInfo::getDisplayName).orElse(modId);
        }
        @Override public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) { return new Focus<>(role, new Typed<>(type, ingredient)); }
        @Override public IFocusGroup getEmptyFocusGroup() { return new FocusGroup(List.of()); }
        @Override public <C extends AbstractContainerMenu, R> IRecipeTransferHandler<C, R> createUnregisteredRecipeTransferHandler(IRecipeTransferInfo<C, R> info) { return new SlotTransfer<>(info); }
        @Override public IRecipeSlotsView createRecipeSlotsView(List<IRecipeSlotView> slotViews) { List<IRecipeSlotView> copy = List.copyOf(slotViews); return () -> copy; }
    }

    /** Internal errors are the handler's own; the others tell the player what is missing. */
    public record TransferError(boolean internal, Component message) implements IRecipeTransferError {}

    /**
     * JEI's plain handler: each input slot view in order takes one matching item from the
     * inventory slots into the recipe slot of the same index, after the recipe slots were emptied
     * into the inventory. Missing items give a user-facing error and move nothing.
     */
    private final class SlotTransfer<C extends AbstractContainerMenu, R> implements IRecipeTransferHandler<C, R> {
        private final IRecipeTransferInfo<C, R> info;
        SlotTransfer(IRecipeTransferInfo<C, R> info) { this.info = info; }
        @Override public Class<? extends C> getContainerClass() { return info.getContainerClass(); }
        @Override public Optional<MenuType<C>> getMenuType() { return info.getMenuType(); }
        @Override public RecipeType<R> getRecipeType() { return info.getRecipeType(); }

        /**
         * The stub ignores maxTransfer and always moves one set, where JEI fills as many sets as
         * the inventory allows. It also changes the client-side container's slots directly, where
         * JEI sends the move to the server.
         */
        @Override public IRecipeTransferError transferRecipe(C container, R recipe, IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer) {
            if (!info.canHandle(container, recipe)) return new TransferError(true, Component.m_237113_("Cannot handle this recipe"));
            List<Slot> grid = info.getRecipeSlots(container, recipe), inventory = info.getInventorySlots(container, recipe);
            List<IRecipeSlotView> inputs = recipeSlots.getSlotViews().stream().filter(view -> view.getRole() == RecipeIngredientRole.INPUT).toList();
            if (inputs.size() > grid.size()) return new TransferError(true, Component.m_237113_("Too many inputs"));
            // What the grid and the inventory hold together, so items already in the grid count.
            List<ItemStack> stock = new ArrayList<>();
            for (Slot slot : grid) stock.add(slot.m_7993_().m_41777_());
            for (Slot slot : inventory) stock.add(slot.m_7993_().m_41777_());
            List<ItemStack> taken = new ArrayList<>();
            for (IRecipeSlotView input : inputs) {
                List<String> wanted = input.getAllIngredients().map(JeiStarter.this::uid).toList();
                if (wanted.isEmpty()) { taken.add(ItemStack.f_41583_); continue; }
                ItemStack found = ItemStack.f_41583_;
                for (ItemStack held : stock)
                    if (!held.m_41619_() && wanted.contains(uid(new Typed<>(VanillaTypes.ITEM_STACK, held)))) { found = held.m_41620_(1); break; }
                if (found.m_41619_()) return new TransferError(false, Component.m_237115_("jei.tooltip.error.recipe.transfer.missing"));
                taken.add(found);
            }
            if (!doTransfer) return null;
            List<ItemStack> back = new ArrayList<>();
            for (Slot slot : grid) { back.add(slot.m_7993_()); slot.m_5852_(ItemStack.f_41583_); }
            // The inventory gives up exactly what was counted above, taking grid leftovers first.
            for (ItemStack item : taken) if (!item.m_41619_()) remove(back, inventory, item);
            for (int i = 0; i < taken.size(); i++) grid.get(i).m_5852_(taken.get(i));
            for (ItemStack left : back) if (!left.m_41619_() && !player.m_150109_().m_36054_(left)) player.m_36176_(left, false);
            return null;
        }

        private void remove(List<ItemStack> back, List<Slot> inventory, ItemStack item) {
            String wanted = uid(new Typed<>(VanillaTypes.ITEM_STACK, item));
            for (ItemStack left : back) if (!left.m_41619_() && uid(new Typed<>(VanillaTypes.ITEM_STACK, left)).equals(wanted)) { left.m_41774_(1); return; }
            for (Slot slot : inventory) {
                ItemStack held = slot.m_7993_();
                if (!held.m_41619_() && uid(new Typed<>(VanillaTypes.ITEM_STACK, held)).equals(wanted)) { held.m_41774_(1); slot.m_5852_(held); return; }
            }
        }
    }

    /** One slot laid out by a category, or the invisible values of a role. */
    private static final class LayoutSlot implements IRecipeSlotBuilder, IRecipeSlotDrawable {
        private final RecipeIngredientRole role;
        private final List<ITypedIngredient<?>> values = new ArrayList<>();
        private String name;
        LayoutSlot(RecipeIngredientRole role) { this.role = role; }
        @Override public <I> IRecipeSlotBuilder addIngredient(IIngredientType<I> type, I ingredient) { values.add(new Typed<>(type, ingredient)); return this; }
        @Override public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) { stacks.forEach(this::addItemStack); return this; }
        @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) { return addIngredient(VanillaTypes.ITEM_STACK, stack); }
        @Override public IRecipeSlotBuilder setSlotName(String name) { this.name = name; return this; }
        /**
         * This stub drops the callback, so its lines never reach a tooltip; JEI adds them to the
         * slot's tooltip.
         */
        @Override public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) { return this; }
        @Override public Stream<ITypedIngredient<?>> getAllIngredients() { return values.stream(); }
        @Override public RecipeIngredientRole getRole() { return role; }
        @Override public Optional<String> getSlotName() { return Optional.ofNullable(name); }
    }

    /** A scroll grid; where it goes on the page matters only to drawing. */
    private static final class Grid implements IScrollGridWidget {
        @Override public IScrollGridWidget setPosition(int x, int y) { return this; }
    }

    /** One recipe as its category lays it out; the extras it adds around its slots (drawables, grids, input handlers) are for drawing and clicking, so only its slots are kept. */
    private static final class Layout<T> implements IRecipeLayoutDrawable<T>, IRecipeLayoutBuilder, IRecipeExtrasBuilder, IRecipeSlotsView, IRecipeSlotDrawablesView {
        private final List<LayoutSlot> slots = new ArrayList<>(), invisible = new ArrayList<>();

        Layout(IRecipeCategory<T> category, T recipe, IFocusGroup focuses) {
            category.setRecipe(this, recipe, focuses);
            category.createRecipeExtras(this, recipe, focuses);
        }

        @Override public IRecipeSlotsView getRecipeSlotsView() { return this; }
        @Override public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) { LayoutSlot slot = new LayoutSlot(role); slots.add(slot); return slot; }
        @Override public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) { LayoutSlot slot = new LayoutSlot(role); invisible.add(slot); return slot; }
        @Override public List<IRecipeSlotView> getSlotViews() { return List.copyOf(slots); }
        @Override public IRecipeSlotDrawablesView getRecipeSlots() { return this; }
        @Override public List<IRecipeSlotDrawable> getSlots() { return List.copyOf(slots); }
        @Override public IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> gridSlots, int columns, int visibleRows) { return new Grid(); }
        @Override public void addDrawable(IDrawable drawable, int x, int y) {}
        @Override public void addInputHandler(IJeiInputHandler handler) {}

        /** Host side: every value in a role, shown or not, as lookups see the recipe. */
        Stream<ITypedIngredient<?>> values(RecipeIngredientRole role) {
            return Stream.concat(slots.stream(), invisible.stream()).filter(slot -> slot.getRole() == role).flatMap(LayoutSlot::getAllIngredients);
        }
    }

    private final class RecipeManager implements IRecipeManager {
        @Override public <T> void addRecipes(RecipeType<T> type, List<T> added) {
            if (category(type) == null) throw new IllegalArgumentException("No recipe category for " + type.getUid());
            recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
        }
        @Override public <T> void hideRecipes(RecipeType<T> type, Collection<T> hiding) { hiddenSet(type).addAll(hiding); }
        @Override public <T> void unhideRecipes(RecipeType<T> type, Collection<T> showing) { hiddenSet(type).removeAll(showing); }
        @Override public IRecipeCategoriesLookup createRecipeCategoryLookup() { List<IRecipeCategory<?>> copy = List.copyOf(categories); return copy::stream; }
        @Override public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> type) { List<R> visible = visible(type); return visible::stream; }

        /** A category that throws while laying the recipe out gives no layout. */
        @Override public <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe, IFocusGroup focusGroup) {
            try {
                return Optional.of(new Layout<>(category, recipe, focusGroup));
            } catch (RuntimeException failure) {
                LOGGER.error("Error caught from Recipe Category: {}", category.getRecipeType().getUid(), failure);
                return Optional.empty();
            }
        }
    }

    /** Hidden recipes are held by identity: hiding one object does not hide an equal other. */
    private Set<Object> hiddenSet(RecipeType<?> type) { return hidden.computeIfAbsent(type, key -> Collections.newSetFromMap(new IdentityHashMap<>())); }

    /** The registered recipes that are not hidden, then the manager plugins' own, each object once. */
    @SuppressWarnings("unchecked")
    private <R> List<R> visible(RecipeType<R> type) {
        Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        List<R> result = new ArrayList<>();
        for (Object recipe : recipes.getOrDefault(type, List.of())) if (!hiddenSet(type).contains(recipe) && shown.add(recipe)) result.add((R) recipe);
        for (ISimpleRecipeManagerPlugin<?> plugin : managerPlugins.getOrDefault(type, List.of()))
            for (Object recipe : plugin.getAllRecipes()) if (shown.add(recipe)) result.add((R) recipe);
        return result;
    }

    /**
     * The recipes a focus asks for, by category in registration order: those holding the value in
     * the focus's role, those the manager plugins name, and for an input every recipe of a
     * category the value is a catalyst of.
     */
    @SuppressWarnings("unchecked")
    private <V> Map<IRecipeCategory<?>, List<?>> lookup(IFocus<V> focus, IFocusGroup focuses) {
        String wanted = uid(focus.getTypedValue());
        Map<IRecipeCategory<?>, List<?>> found = new LinkedHashMap<>();
        for (IRecipeCategory<?> category : categories) {
            IRecipeCategory<Object> typed = (IRecipeCategory<Object>) category;
            RecipeType<Object> type = typed.getRecipeType();
            boolean catalyst = focus.getRole() == RecipeIngredientRole.INPUT
                    && catalysts.getOrDefault(type, List.of()).stream().anyMatch(stack -> uid(new Typed<>(VanillaTypes.ITEM_STACK, stack)).equals(wanted));
            Set<Object> matches = Collections.newSetFromMap(new IdentityHashMap<>());
            List<Object> list = new ArrayList<>();
            for (Object recipe : visible(type)) {
                boolean holds;
                try {
                    holds = catalyst || new Layout<>(typed, recipe, focuses).values(focus.getRole()).anyMatch(value -> uid(value).equals(wanted));
                } catch (RuntimeException failure) {
                    holds = false;
                }
                if (holds && matches.add(recipe)) list.add(recipe);
            }
            for (ISimpleRecipeManagerPlugin<?> plugin : managerPlugins.getOrDefault(type, List.of())) {
                boolean input = focus.getRole() == RecipeIngredientRole.INPUT;
                if (input ? !plugin.isHandledInput(focus.getTypedValue()) : !plugin.isHandledOutput(focus.getTypedValue())) continue;
                for (Object recipe : input ? plugin.getRecipesForInput(focus.getTypedValue()) : plugin.getRecipesForOutput(focus.getTypedValue()))
                    if (matches.add(recipe)) list.add(recipe);
            }
            if (!list.isEmpty()) found.put(category, List.copyOf(list));
        }
        return found;
    }

    /** JEI's recipe screen: showing recipes opens it; nothing is drawn, so nothing on it is under the mouse. */
    private final class RecipesGui extends Screen implements IRecipesGui {
        RecipesGui() { super(Component.m_237115_("jei.title.recipes")); }

        /** A focus with no recipes leaves the screen as it is. */
        @Override public <V> void show(IFocus<V> focus) {
            if (lookup(focus, new FocusGroup(List.of(focus))).isEmpty()) return;
            Minecraft.m_91087_().m_91152_(this);
        }

        @Override public <T> void showRecipes(IRecipeCategory<T> recipeCategory, List<T> list, List<IFocus<?>> focuses) { Minecraft.m_91087_().m_91152_(this); }

        @Override public <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> type) { return Optional.empty(); }
    }

    private record KeyMapping(int keyCode, String name) implements IJeiKeyMapping {
        /**
         * This stub compares only the bare key code against fixed keys. JEI's mappings can be
         * rebound by the player in the controls screen, and they also check modifier keys and the
         * screen context.
         */
        @Override public boolean isActiveAndMatches(InputConstants.Key key) { return key == InputConstants.Type.KEYSYM.m_84895_(keyCode); }
        @Override public Component getTranslatedKeyMessage() { return Component.m_237113_(name); }
    }

    private final class Runtime implements IJeiRuntime, IIngredientFilter, IJeiKeyMappings {
        private final Helpers helpers;
        private final IngredientManager ingredientManager;
        private final RecipeManager recipeManager = new RecipeManager();
        private final RecipesGui recipesGui = new RecipesGui();
        // JEI's default keys: R shows how a value is made, U what it is used in.
        private final KeyMapping showRecipe = new KeyMapping(82, "R"), showUses = new KeyMapping(85, "U");

        Runtime(Helpers helpers, IngredientManager ingredientManager) { this.helpers = helpers; this.ingredientManager = ingredientManager; }

        @Override public IRecipeManager getRecipeManager() { return recipeManager; }
        @Override public IRecipesGui getRecipesGui() { return recipesGui; }
        @Override public IIngredientFilter getIngredientFilter() { return this; }
        /** The ingredient list and the bookmarks are not drawn in the stand-in, so nothing is under the mouse there. */
        @Override public IIngredientListOverlay getIngredientListOverlay() { return new IIngredientListOverlay() { @Override public <T> T getIngredientUnderMouse(IIngredientType<T> type) { return null; } }; }
        @Override public IBookmarkOverlay getBookmarkOverlay() { return new IBookmarkOverlay() { @Override public <T> T getIngredientUnderMouse(IIngredientType<T> type) { return null; } }; }
        @Override public IJeiHelpers getJeiHelpers() { return helpers; }
        @Override public IIngredientManager getIngredientManager() { return ingredientManager; }
        @Override public IJeiKeyMappings getKeyMappings() { return this; }
        @Override public IJeiKeyMapping getShowRecipe() { return showRecipe; }
        @Override public IJeiKeyMapping getShowUses() { return showUses; }
        @Override public void setFilterText(String filterText) { filter.setFilterText(Objects.requireNonNull(filterText)); }
        @Override public String getFilterText() { return filter.getFilterText(); }

        @SuppressWarnings("unchecked")
        @Override public <T> List<T> getFilteredIngredients(IIngredientType<T> type) {
            return filter.getFilteredIngredients().stream().filter(typed -> typed.getType().equals(type)).map(typed -> (T) typed.getIngredient()).toList();
        }
    }
}
