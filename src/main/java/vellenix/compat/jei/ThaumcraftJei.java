/*
 * Connects the mod's recipe browser to JEI by registering six BrowserRecipe categories, aspect and
 * research ingredients, catalysts and transfer handlers, then keeping JEI's recipe list in step
 * with client data. When registrationOnly() is true, registerRecipes adds the whole catalog up
 * front and the client tick only schedules EMI reloads. Otherwise each tick compares the recorded
 * versions and connection identity with the current ones, and refresh hides everything, clears the
 * queues and offers every JEI item stack again. Item queries, dynamic infusion checks, server
 * packets and a local catalog fill two deques. flushIncoming drains those deques into JEI,
 * deduplicated by signature through the shared registered, visible and enchantmentLevels state.
 */
package vellenix.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.client.AspectTooltips;
import vellenix.client.BookRecipeViewer;
import vellenix.client.ClientBrowserRecipes;
import vellenix.client.ClientItemAspects;
import vellenix.client.ClientKnowledge;
import vellenix.client.EditorSearch;
import vellenix.content.ArcaneRecipe;
import vellenix.content.ArcaneWorkbenchMenu;
import vellenix.content.CastingWandItem;
import vellenix.content.InfusionRecipe;
import vellenix.content.MagicalWood;
import vellenix.content.RunicGear;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.network.BrowserRecipesPacket;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;
import vellenix.research.EnchantmentRecipeLevel;
import vellenix.research.ResearchCatalogs;

import thaumcraft.api.client.ClientAspectViews;
import thaumcraft.api.client.RecipeViewerProjection;

/** JEI integration: recipe categories, aspect ingredients and runtime recipe sync. */
@JeiPlugin public class ThaumcraftJei implements IModPlugin {
    /**
     * JEI tells aspect ingredients apart by this type; registration, category slots and runtime
     * add/remove calls all pass it.
     */
    public static final IIngredientType<AspectValue> ASPECTS = () -> AspectValue.class;
    /**
     * Keyed by BrowserRecipe.kind(); the LinkedHashMap keeps category registration in the order of
     * the list below, and a lookup for an unlisted kind returns null.
     */
    public static final Map<String, RecipeType<BrowserRecipe>> TYPES = new LinkedHashMap<>();
    static {
        // Each kind becomes a RecipeType in the "thaumcraft" namespace with the kind as its path.
        for (String k : List.of("arcane", "crucible", "infusion", "infusion_enchantment", "aspect_combine", "item_aspects"))
            TYPES.put(k, RecipeType.create("thaumcraft", k, BrowserRecipe.class));
    }
    /**
     * Set by onRuntimeAvailable and cleared by onRuntimeUnavailable; tick does nothing while it is
     * null.
     */
    private IJeiRuntime runtime;
    private final JeiResearch researchQueries = new JeiResearch();
    private boolean researchEnabled;
    private boolean researchBookClick;
    /**
     * dataVersion is bumped by reload and refreshProjection; the applied* fields hold what the
     * last refresh saw, and their -1 start values force the first refresh. catalogRequest grows
     * with each refresh so receive drops packets answering an older request.
     */
    private int ticks, catalogRequest, dataVersion = 0, appliedDataVersion=-1, appliedDefinitionsVersion = -1, appliedAspectVersion = -1;
    private boolean pendingCatalog;
    /**
     * emiRefreshAt is the tick at which to reload EMI, or -1 for none; once emiRefreshFailed is
     * set, no reload is scheduled again.
     */
    private int emiRefreshAt = -1; private boolean emiRefreshFailed;
    private BrowserRecipes.Catalog localCatalog; private int sentAt;
    /**
     * Counts background (catalog) queries that have been created but not finished;
     * refreshEmiWhenReady waits until it drops to zero.
     */
    private int catalogQueriesPending;
    /**
     * queries is keyed by presentationKey; dynamicQueries is keyed by BrowserQueryStacks.key and
     * checks stacks against dynamicDefinitions.
     */
    private final ClientQueryCache<CompoundTag, QueryStack, BrowserRecipe> queries = new ClientQueryCache<>();
    private final ClientQueryCache<CompoundTag, QueryStack, BrowserRecipe> dynamicQueries = new ClientQueryCache<>();
    private List<InfusionRecipe> dynamicDefinitions = List.of();
    /**
     * catalog is true for background offers and false for inventory offers; it decides which deque
     * the resulting rows join.
     */
    private record QueryStack(ItemStack stack, boolean catalog) {}
    /**
     * dynamicStack is the query being checked against the dynamic definitions and dynamicAt the
     * next definition index, so the check can resume on a later tick.
     */
    private QueryStack dynamicStack; private int dynamicAt;
    /**
     * Maps a recipe signature to the first instance given to JEI; entries are removed only when
     * the runtime goes away, so a recipe seen again after hideAll is unhidden rather than added
     * twice.
     */
    private final Map<String, BrowserRecipe> registered = new LinkedHashMap<>();
    /**
     * Identity set of registered recipes JEI is currently showing; hideAll hides exactly these.
     */
    private final Set<BrowserRecipe> visible = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * incoming holds rows from inventory offers, catalogRows holds catalog and background rows;
     * flushIncoming empties catalogRows first.
     */
    private final Deque<BrowserRecipe> incoming=new ArrayDeque<>(), catalogRows = new ArrayDeque<>();
    private final Set<String> visibleAspects = new HashSet<>();
    /**
     * projectedHiddenItems holds the stacks taken out of JEI because the projection hides them, so
     * they can be added back later.
     */
    private String projectionRevision=""; private List<ItemStack> projectedHiddenItems=List.of();
    /**
     * Per enchantment recipe id, the row that reaches each target level; the level buttons in
     * createRecipeExtras read it.
     */
    private final Map<ResourceLocation,NavigableMap<Integer,BrowserRecipe>> enchantmentLevels=new HashMap<>();
    /**
     * connectionIdentity is compared by reference with the current connection each tick. failures
     * records item keys whose query threw and is cleared in clearQueries.
     */
    private Object connectionIdentity; private final QueryFailureIsolation<CompoundTag> failures=new QueryFailureIsolation<>();
    @Override public ResourceLocation getPluginUid() { return ResourceLocation.parse("thaumcraft:jei"); }
    @Override public void registerItemSubtypes(ISubtypeRegistration r) {
        // Items in the "thaumcraft" namespace and casting wands get a subtype id equal to their
        // recipe key, so JEI lists stacks with different recipe keys as separate entries.
        ForgeRegistries.ITEMS.getEntries().stream().filter(e -> e.getKey().m_135782_().m_135827_().equals("thaumcraft") || e.getValue() instanceof CastingWandItem)
            .forEach(e -> r.registerSubtypeInterpreter(e.getValue(), (stack, context) -> BrowserQueryStacks.recipeKey(stack).toString()));
    }
    @Override public void registerIngredients(IModIngredientRegistration r) {
        // Aspects and research are registered here only in registrationOnly mode; in the other
        // mode the lists are empty and updateAspects adds aspects at runtime. Mirror research rows
        // are left out.
        List<AspectValue> aspects = registrationOnly() ? TCAspects.catalog().all().stream()
            .filter(a->RecipeViewerProjection.aspect(a.tag())).map(a->new AspectValue(a.tag(),1)).toList() : List.of();
        List<JeiResearch.Value> research = registrationOnly() && BookRecipeViewer.enabled()
            ? ResearchCatalogs.bundled().all().stream().filter(ResearchCatalogs::enabled)
                .filter(row->!row.mirror()).map(row->new JeiResearch.Value(row.key())).toList() : List.of();
        // The types are registered even with empty lists, so that helpers and renderers exist for
        // the ingredients added later.
        r.register(ASPECTS, aspects, new AspectHelper(), new AspectRenderer());
        r.register(JeiResearch.TYPE, research, new JeiResearch.Helper(), new JeiResearch.Renderer());
    }
    /**
     * The lookup receives a supplier that copies visible on each call, so it also sees enchantment
     * recipes added after registration.
     */
    @Override public void registerAdvanced(IAdvancedRegistration r) { r.addTypedRecipeManagerPlugin(TYPES.get("infusion_enchantment"), new EnchantmentRecipeLookup(() -> List.copyOf(visible))); }
    @Override public void registerCategories(IRecipeCategoryRegistration r) {
        // One Category per TYPES key, followed by the research and book-creation categories.
        for (String k : TYPES.keySet()) r.addRecipeCategories(new Category(k, r.getJeiHelpers().getGuiHelper()));
        r.addRecipeCategories(new JeiResearchCategory(r.getJeiHelpers().getGuiHelper()));
        r.addRecipeCategories(new JeiBookCreation(r.getJeiHelpers().getGuiHelper()));
    }
    private static boolean registrationOnly() {
        return ModList.get().isLoaded("toomanyrecipeviewers");
    }
    @Override public void registerRecipes(IRecipeRegistration r) {
        for (MagicalWood wood : MagicalWood.ALL)
            r.addItemStackInfo(List.of(new ItemStack(wood.log.get()), new ItemStack(wood.wood.get()),
                new ItemStack(wood.strippedLog.get()), new ItemStack(wood.strippedWood.get())),
                Component.m_237115_("thaumcraft.jei.magical_wood"));
        // The book-creation category always holds one page recipe.
        r.addRecipes(JeiBookCreation.TYPE, List.of(new JeiBookCreation.Page()));
        // The full catalog is registered up front only for viewers that read recipes at registration time.
        if (!registrationOnly()) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_; var calculation = ClientItemAspects.calculation();
        // Without a loaded level or an aspect calculation, no catalog or item-aspect recipes are
        // registered at this point.
        if (level == null || calculation == null) return;
        // Recording the aspect version here keeps tick from scheduling an EMI reload for a version
        // that is already registered.
        appliedAspectVersion=ClientItemAspects.version(); var catalog=BrowserRecipes.catalog(level, calculation.identity());
        // Drains 512 rows per round with no time limit until the catalog is done. Rows the
        // projection hides are dropped, enchantment rows go through indexEnchantment so that only
        // those starting at level 0 are kept, and the rest are grouped by kind into their
        // categories.
        while(!catalog.done())
            catalog.drain(512, Long.MAX_VALUE).stream().map(RecipeViewerProjection::recipe).flatMap(Optional::stream).filter(this::indexEnchantment)
                .collect(Collectors.groupingBy(BrowserRecipe::kind)).forEach((k,v)->r.addRecipes(TYPES.get(k), v));
        // One ItemAspectCache serves all stacks; each stack runs through isolated, so a stack that
        // throws is logged and skipped while the others continue.
        var cache=new ItemAspectCache(calculation); List<BrowserRecipe> items=new ArrayList<>();
        for (ItemStack s : r.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK))
            if (!s.m_41619_() && RecipeViewerProjection.item(s)) isolated(s, () -> { var entry=cache.resolve(s);
                RecipeViewerProjection.recipe(BrowserRecipes.item(s, entry.identity(), entry.amounts())).ifPresent(items::add); });
        r.addRecipes(TYPES.get("item_aspects"), items);
        if (BookRecipeViewer.enabled()) {
            // The research recipe list is built through m_18691_ and joined, so registration waits
            // for the full list.
            List<JeiResearchRecipe> entries = Minecraft.m_91087_().m_18691_(() -> ResearchCatalogs.bundled().all().stream()
                .filter(ResearchCatalogs::enabled).filter(row->!row.mirror()).map(JeiResearchRecipe::create).toList()).join();
            r.addRecipes(JeiResearch.RECIPES, entries);
        }
    }
    @Override public void registerRecipeCatalysts(IRecipeCatalystRegistration r) {
        r.addRecipeCatalyst(new ItemStack(TCItems.THAUMONOMICON.get()), JeiResearch.RECIPES);
        // The arcane workbench is also a catalyst for vanilla crafting, matching the crafting
        // transfer handler below.
        r.addRecipeCatalyst(new ItemStack(TCArcane.BLOCK.get()), TYPES.get("arcane"), RecipeTypes.CRAFTING);
        r.addRecipeCatalyst(new ItemStack(TCArcane.CRUCIBLE.get()), TYPES.get("crucible"));
        r.addRecipeCatalyst(new ItemStack(TCItems.THAUMOMETER.get()), TYPES.get("item_aspects"));
        r.addRecipeCatalyst(new ItemStack(TCArcane.INFUSION_MATRIX.get()), TYPES.get("infusion"), TYPES.get("infusion_enchantment"));
    }
    @Override @SuppressWarnings({"unchecked","rawtypes"}) public void registerRecipeTransferHandlers(IRecipeTransferRegistration r) {
        // Vanilla crafting transfer into the workbench uses 9 recipe slots from index 2 and 36
        // inventory slots from index 11, the same ranges that getRecipeSlots and getInventorySlots
        // use below.
        r.addRecipeTransferHandler(ArcaneWorkbenchMenu.class, TCArcane.MENU.get(), RecipeTypes.CRAFTING, 2, 9, 11, 36);
        for (String k:List.of("infusion","infusion_enchantment"))
            r.addRecipeTransferHandler(new InfusionInventoryTransfer(k), TYPES.get(k));
        IRecipeTransferInfo<ArcaneWorkbenchMenu,BrowserRecipe> info=new IRecipeTransferInfo<>() {
            public Class<ArcaneWorkbenchMenu> getContainerClass(){return ArcaneWorkbenchMenu.class;}
            public Optional<MenuType<ArcaneWorkbenchMenu>> getMenuType(){return Optional.of(TCArcane.MENU.get());}
            public RecipeType<BrowserRecipe> getRecipeType(){return TYPES.get("arcane");}
            // Only arcane recipes with exactly 9 input groups fit the 3x3 grid.
            public boolean canHandle(ArcaneWorkbenchMenu c, BrowserRecipe recipe){return recipe.inputs().size()==9;}
            // subList(2,11) covers the nine grid slots and subList(11,47) the 36 player slots.
            public List<Slot> getRecipeSlots(ArcaneWorkbenchMenu c, BrowserRecipe recipe){return List.copyOf(c.f_38839_.subList(2,11));}
            public List<Slot> getInventorySlots(ArcaneWorkbenchMenu c, BrowserRecipe recipe){return List.copyOf(c.f_38839_.subList(11,47));}
        };
        // The delegate is left unregistered; the wrapper below is registered in its place so it
        // can narrow the slot view first.
        IRecipeTransferHandler<ArcaneWorkbenchMenu,BrowserRecipe> delegate=r.getTransferHelper().createUnregisteredRecipeTransferHandler(info);
        r.addRecipeTransferHandler(new IRecipeTransferHandler<ArcaneWorkbenchMenu,BrowserRecipe>() {
            public Class<ArcaneWorkbenchMenu> getContainerClass(){return ArcaneWorkbenchMenu.class;}
            public Optional<MenuType<ArcaneWorkbenchMenu>> getMenuType(){return Optional.of(TCArcane.MENU.get());}
            public RecipeType<BrowserRecipe> getRecipeType(){return TYPES.get("arcane");}
            public IRecipeTransferError transferRecipe(ArcaneWorkbenchMenu c, BrowserRecipe recipe, IRecipeSlotsView v, Player p, boolean max, boolean move) {
                // Keeps only the item slots that match the recipe inputs, so the research and
                // aspect-cost slots are not handed to the delegate as items to move.
                List<IRecipeSlotView> items=ArcaneTransferSlots.items(v,recipe.inputs());
                IRecipeSlotsView only=r.getTransferHelper().createRecipeSlotsView(items);
                return delegate.transferRecipe(c,recipe,only,p,max,move);
            }
        }, TYPES.get("arcane"));
    }
    @Override public void onRuntimeAvailable(IJeiRuntime r) {
        // runtime is assigned before this object joins the Forge event bus, so the first tick
        // already sees a runtime.
        runtime = r; JeiInferenceExport.runtime(r); ClientBrowserRecipes.receiver = this::receive; MinecraftForge.EVENT_BUS.register(this); researchQueries.start(r);
        // Runs a search through JEI's filter and collects the matching items; the previous filter
        // text is put back in finally, even when the search throws.
        EditorSearch.search = query -> { var f = r.getIngredientFilter(); var previous = f.getFilterText(); try { f.setFilterText(query); var result = new HashSet<Item>(); f.getFilteredIngredients(VanillaTypes.ITEM_STACK).forEach(s -> result.add(s.m_41720_())); return result; } finally { f.setFilterText(previous); } };
    }
    @Override public void onRuntimeUnavailable() {
        // Hidden items are restored before runtime is set to null, because restoreProjectedItems
        // needs the runtime. appliedDataVersion returns to -1 so the next runtime starts with a
        // refresh.
        JeiAspectRefresh.clear(); restoreProjectedItems(); projectionRevision=""; researchBookClick = false; researchQueries.stop(); JeiInferenceExport.runtime(null); EditorSearch.search = null;
        MinecraftForge.EVENT_BUS.unregister(this); ClientBrowserRecipes.receiver = p -> {}; runtime = null; clearQueries(); dynamicDefinitions=List.of(); registered.clear(); visible.clear();
        enchantmentLevels.clear(); emiRefreshAt=-1; visibleAspects.clear(); connectionIdentity=null; appliedDataVersion=-1;
    }
    /**
     * Only bumps the counter; the next working tick sees the mismatch and calls refresh.
     */
    @SubscribeEvent public void reload(RecipesUpdatedEvent e) { dataVersion++; }
    /**
     * Rows of other kinds always pass, and an enchantment row whose id does not parse is dropped.
     * Each row is stored under its target level: a row starting at level 0 overwrites, and any
     * other row only fills a gap. Only level-0 rows return true and are shown. For example, rows
     * 0→1 and 1→2 give {1: row 0→1, 2: row 1→2}, and only 0→1 is registered; 1→2 is reached
     * through the plus button.
     */
    private boolean indexEnchantment(BrowserRecipe row){
        if(!row.kind().equals("infusion_enchantment")) return true;
        var level=EnchantmentRecipeLevel.parse(ResourceLocation.parse(row.id())); if(level==null) return false;
        var levels=enchantmentLevels.computeIfAbsent(level.recipe(), key->new TreeMap<>());
        if(level.before()==0) levels.put(level.after(),row); else levels.putIfAbsent(level.after(),row);
        return level.before()==0; }
    private void restoreProjectedItems(){
        // Re-adding needs a runtime, but the list is reset in every case.
        if(runtime!=null&&!projectedHiddenItems.isEmpty()) runtime.getIngredientManager().addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, projectedHiddenItems);
        projectedHiddenItems=List.of(); }
    private void refreshProjection(){
        // Does nothing until the projection revision string changes. Bumping dataVersion then
        // makes the same tick call refresh, and refresh re-adds the desired aspects through
        // updateAspects.
        var revision=RecipeViewerProjection.revision(); if(revision.equals(projectionRevision)) return;
        projectionRevision=revision; dataVersion++;
        if(!visibleAspects.isEmpty()) runtime.getIngredientManager().removeIngredientsAtRuntime(ASPECTS, visibleAspects.stream().map(a->new AspectValue(a,1)).toList());
        visibleAspects.clear(); restoreProjectedItems();
        // Previously hidden items are re-added first, so the new hidden set is computed from the
        // complete ingredient list.
        projectedHiddenItems=runtime.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK).stream()
            .filter(s->!RecipeViewerProjection.item(s)).map(ItemStack::m_41777_).toList();
        if(!projectedHiddenItems.isEmpty()) runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, projectedHiddenItems);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public void researchClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only the left button counts; the flag is reset on every left press so that a stale value
        // cannot swallow a later release.
        if (event.getButton() != 0) return; researchBookClick = false;
        // When the m_96637_ check passes and a research ingredient under the cursor opens, the
        // press is cancelled and marked so that its release is cancelled too; HIGHEST priority
        // lets this run before other listeners.
        if (Screen.m_96637_() && JeiResearch.openHovered(event.getScreen())) { researchBookClick = true; event.setCanceled(true); }
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public void researchRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        // Swallows only the release that belongs to a press consumed above.
        if (event.getButton() == 0 && researchBookClick) { researchBookClick = false; event.setCanceled(true); }
    }
    /**
     * Recipes are hidden but stay in registered, so reconnecting unhides them rather than adding
     * them again; a null connectionIdentity forces a refresh on the next working tick.
     */
    @SubscribeEvent public void logout(ClientPlayerNetworkEvent.LoggingOut e) { researchBookClick = false; restoreProjectedItems(); projectionRevision=""; researchQueries.clear(); if (runtime != null) hideAll(); clearQueries(); connectionIdentity=null; dynamicDefinitions=List.of(); }
    /**
     * Resets every queue and counter together so that no half-finished query survives a refresh.
     */
    private void clearQueries() { queries.clear(); dynamicQueries.clear(); failures.clear(); incoming.clear(); catalogRows.clear(); catalogQueriesPending=0; dynamicStack=null; localCatalog=null; pendingCatalog=false; }
    /**
     * Each type receives only the visible recipes of its own kind; the identity set is then
     * emptied and an EMI reload is scheduled.
     */
    private void hideAll() { for (RecipeType<BrowserRecipe> t : TYPES.values()) runtime.getRecipeManager().hideRecipes(t, visible.stream().filter(v -> TYPES.get(v.kind()) == t).toList()); visible.clear(); enchantmentLevels.clear(); scheduleEmiRefresh(); }
    /**
     * The failure key holds the item's registry id plus its tag when it has one. The boolean from
     * failures.run is read by callers as success; errors are logged with the item id.
     */
    private boolean isolated(ItemStack stack, Runnable work) { var value=new CompoundTag(); value.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))); if(stack.m_41782_()) value.m_128365_("tag", stack.m_41783_().m_6426_());
        return failures.run(value, work, (component, error) -> VelleNix.LOGGER.warn("Skipping failed JEI item query for {} until data reload/reconnect", component.m_128461_("id"), error)); }
    private void offer(ItemStack stack, boolean priority) { if (stack.m_41619_()) return; isolated(stack, ()->offerChecked(stack, priority)); }
    /**
     * Stacks whose aspect key's m_263179_ is larger than 262144 (256*1024) are not queried.
     */
    private void offerChecked(ItemStack stack, boolean priority){ var key = ClientItemAspects.key(stack); if (key.m_263179_() > 256*1024) return;
        // The QueryStack is built through a supplier, so the catalog counter in newQuery goes up
        // only when the cache calls it.
        queries.offerLazy(presentationKey(stack,key), ()->newQuery(stack, priority), priority);
        // Damageable or runic stacks with tags are also checked against the dynamic infusion definitions.
        if(!dynamicDefinitions.isEmpty() && (stack.m_41763_() || stack.m_41720_() instanceof RunicGear) && stack.m_41782_() && BrowserQueryStacks.eligible(stack))
            dynamicQueries.offerLazy(BrowserQueryStacks.key(stack), ()->newQuery(stack,priority), priority);
    }
    /**
     * The query holds a single-count copy of the stack. Background offers (priority false) are
     * marked catalog and counted in catalogQueriesPending.
     */
    private QueryStack newQuery(ItemStack stack, boolean priority) { var value=new QueryStack(stack.m_255036_(1), !priority); if(value.catalog()) catalogQueriesPending++; return value; }
    private Deque<BrowserRecipe> rowsFor(QueryStack value) { return value.catalog() ? catalogRows : incoming; }
    /**
     * Combines the aspect key with JEI's recipe-context unique id.
     */
    private CompoundTag presentationKey(ItemStack stack, CompoundTag aspects){ var key=new CompoundTag(); key.m_128365_("aspects",aspects);
        // The JEI subtype uid keeps stacks apart whose aspects are equal.
        key.m_128359_("subtype", runtime.getIngredientManager().getIngredientHelper(VanillaTypes.ITEM_STACK).getUniqueId(stack, UidContext.Recipe)); return key; }
    /**
     * Records every version it acts on, so the tick condition stays false until something changes
     * again. It hides and clears everything, bumps catalogRequest to discard older packets, offers
     * every JEI item stack as a background query, then starts a local catalog that tick drains.
     */
    private void refresh(Minecraft mc) { researchEnabled = BookRecipeViewer.enabled(); appliedDataVersion=dataVersion; appliedDefinitionsVersion = ClientBrowserRecipes.dataVersion; appliedAspectVersion=ClientItemAspects.version(); connectionIdentity = mc.m_91403_(); catalogRequest++; sentAt = ticks; hideAll(); clearQueries(); pendingCatalog=true; dynamicDefinitions=BrowserRecipes.dynamicDefinitions(mc.f_91073_); updateAspects();
        runtime.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK).forEach(s -> offer(s, false));
        localCatalog=BrowserRecipes.catalog(mc.f_91073_, ClientItemAspects.calculation().identity()); }
    /**
     * Runs only in the END phase, with a runtime, player, level and connection present. In
     * registrationOnly mode it only turns an aspect version change into an EMI reload; otherwise
     * the rest of the work happens on even ticks only.
     */
    @SubscribeEvent public void tick(TickEvent.ClientTickEvent e) { if (e.phase != TickEvent.Phase.END || runtime == null) return; JeiAspectRefresh.tick(); var mc=Minecraft.m_91087_(); if(mc.f_91074_==null||mc.f_91073_==null||mc.m_91403_()==null) return; ticks++; if(registrationOnly()){ if(ClientItemAspects.ready()&&appliedAspectVersion!=ClientItemAspects.version()){appliedAspectVersion=ClientItemAspects.version();scheduleEmiRefresh();} refreshEmiWhenReady();return;} if(ticks%2!=0)return;
        // While item aspects are not ready, everything shown is hidden and nothing else runs.
        refreshProjection(); researchQueries.refresh(dataVersion); if(!ClientItemAspects.ready()){ if(!visible.isEmpty())hideAll();return; }
        if(connectionIdentity!=mc.m_91403_()||appliedDataVersion!=dataVersion||appliedDefinitionsVersion!=ClientBrowserRecipes.dataVersion||appliedAspectVersion!=ClientItemAspects.version()||researchEnabled!=BookRecipeViewer.enabled())refresh(mc);
        // The same stack object can sit in several slots; offer each one once.
        if ((ticks %10) == 0) {
            // The held stack and the open menu's slots are offered after the inventory, all as
            // priority queries, so their rows go to incoming.
            Set<ItemStack> seen=Collections.newSetFromMap(new IdentityHashMap<>());
            Inventory inventory=mc.f_91074_.m_150109_();for(int i=0;i<inventory.m_6643_();i++){ItemStack s=inventory.m_8020_(i);if(seen.add(s))offer(s,true);}
            if(seen.add(mc.f_91074_.f_36096_.m_142621_()))offer(mc.f_91074_.f_36096_.m_142621_(),true);
            for(Slot s:mc.f_91074_.f_36096_.f_38839_) if(seen.add(s.m_7993_()))offer(s.m_7993_(),true); }
        // Every 10th tick up to 128 buffered rows go to JEI.
        if((ticks%10)==0) flushIncoming();
        refreshEmiWhenReady();
        // While the catalog is pending, the local catalog is drained 32 rows or 2 ms at a time,
        // unless 512 rows are already buffered. The tick then returns, so item queries wait until
        // the catalog is done.
        if(pendingCatalog){ if(catalogRows.size()<512) catalogRows.addAll(localCatalog.drain(32, 2_000_000L));
            if(localCatalog.done()){pendingCatalog=false;localCatalog=null;} return; }
        // A 2 ms budget (2,000,000 ns) shared by both loops below; neither loop runs while 512
        // rows or more are buffered.
        long started=System.nanoTime();
        // Resolve queued item queries one at a time within a 2 ms budget.
        for (int i=0;i<32&&incoming.size()+catalogRows.size()<512;i++) {
            // One query per step; aspectKey carries the computed key out of the lambda so a failed
            // step can discard it.
            var batch=queries.begin(1);if(batch.values().isEmpty())break; var query=batch.values().get(0); var stack=query.stack(); final CompoundTag[] aspectKey=new CompoundTag[1];
            // orElseThrow turns an unresolved aspect value into a failure that isolated records.
            boolean ok=isolated(stack,()->{var key=ClientItemAspects.key(stack);aspectKey[0]=key;var meaning=presentationKey(stack,key);var value=ClientItemAspects.resolve(stack,key).orElseThrow();var row=BrowserRecipes.item(stack,value.identity(),value.amounts());
                queries.complete(batch.id(),List.of(row),result->meaning);rowsFor(query).add(row);});
            // On failure the batch is discarded along with the cached aspect entry, so neither
            // stays half-complete.
            if(!ok){queries.discard(batch.id());if(aspectKey[0]!=null)ClientItemAspects.discard(aspectKey[0]);}
            // The counter goes down whether the query succeeded or not.
            if(query.catalog())catalogQueriesPending--; if(System.nanoTime()-started>=2_000_000L)break; }
        // Dynamic definitions are evaluated one per step and resume across ticks.
        for(int i=0;i<32&&incoming.size()+catalogRows.size()<512&&System.nanoTime()-started<2_000_000L;i++){ if(dynamicStack==null){ var q=dynamicQueries.begin(1); if(q.values().isEmpty()) return; dynamicStack=q.values().get(0); dynamicAt=0; }
            // Each step checks the stack against one definition and advances dynamicAt.
            var query=dynamicStack; boolean ok=isolated(query.stack(),()->rowsFor(query).addAll(BrowserRecipes.dynamicItem(mc.f_91073_,query.stack(),dynamicDefinitions.get(dynamicAt++))));
            // The query ends on failure or after its last definition; with 3 definitions it takes
            // three steps, possibly spread over several ticks, before it completes and
            // dynamicStack is cleared.
            if(!ok||dynamicAt>=dynamicDefinitions.size()){ if(ok)dynamicQueries.complete(dynamicQueries.current().id(),List.of(),r->null); else dynamicQueries.discard(dynamicQueries.current().id()); if(query.catalog())catalogQueriesPending--; dynamicStack=null; }
        }
    }
    /** Keeps JEI's aspect ingredients in step with the projected aspect catalog. */
    private void updateAspects(){
        // Compares the projected tag set with what JEI holds: stale tags are removed, new ones
        // added, and visibleAspects ends up equal to desired.
        var desired=new HashSet<String>(); for(var a:TCAspects.catalog().all()) if(RecipeViewerProjection.aspect(a.tag())) desired.add(a.tag());
        var remove=visibleAspects.stream().filter(tag->!desired.contains(tag)).map(tag->new AspectValue(tag,1)).toList();
        var add=desired.stream().filter(tag->!visibleAspects.contains(tag)).map(tag->new AspectValue(tag,1)).toList();
        if(!remove.isEmpty())runtime.getIngredientManager().removeIngredientsAtRuntime(ASPECTS,remove);
        if(!add.isEmpty())runtime.getIngredientManager().addIngredientsAtRuntime(ASPECTS,add);
        visibleAspects.clear();visibleAspects.addAll(desired);
    }
    /**
     * Builds a dedup key from the kind, id, research, aspect maps, instability, xp, the dynamic
     * flag and each stack written into a fresh CompoundTag, with '|' separating input groups.
     * Because BookRecipeViewer.enabled() is included, switching book mode gives new signatures and
     * so new registrations.
     */
    private static String signature(BrowserRecipe recipe) {
        StringBuilder s=new StringBuilder(recipe.kind()).append(recipe.id()).append(recipe.research()).append(recipe.aspectInputs()).append(recipe.aspectOutputs()).append(recipe.instability()).append('/').append(recipe.xp()).append(recipe.dynamic()).append(BookRecipeViewer.enabled());
        for(List<ItemStack> group:recipe.inputs()){s.append('|');for(ItemStack st:group)s.append(st.m_41739_(new CompoundTag()));}
        return s.append(recipe.output().m_41739_(new CompoundTag())).toString();}
    /**
     * Accepts only catalog packets for the current request while the catalog is pending; the
     * packet marked last ends the pending state.
     */
    private void receive(BrowserRecipesPacket p) { if(runtime==null || !p.catalog() || !pendingCatalog || p.request()!=catalogRequest) return; catalogRows.addAll(p.recipes()); sentAt=ticks; if(p.last())pendingCatalog=false; }
    /**
     * Moves up to 128 rows per call. Rows the projection hides are skipped, and enchantment rows
     * pass through indexEnchantment. A new signature is added, a known but hidden one is unhidden,
     * and a known visible one is ignored. The JEI calls are batched per kind.
     */
    private void flushIncoming() {
        var additions=new HashMap<String,List<BrowserRecipe>>(); var restored=new HashMap<String,List<BrowserRecipe>>();
        for(int i=0;i<128;i++){BrowserRecipe next=catalogRows.isEmpty()?incoming.pollFirst():catalogRows.removeFirst();if(next==null)break;
            var visibleRecipe=RecipeViewerProjection.recipe(next);if(visibleRecipe.isEmpty())continue;var entry=visibleRecipe.get();
            if(!indexEnchantment(entry))continue;String key=signature(entry);var old=registered.get(key);var type=TYPES.get(entry.kind());
            if(old==null){registered.put(key,entry);additions.computeIfAbsent(entry.kind(),k->new ArrayList<>()).add(entry);visible.add(entry);}
            else if(!visible.contains(old)){restored.computeIfAbsent(entry.kind(),k->new ArrayList<>()).add(old);visible.add(old);}}
        additions.forEach((kind,items)->runtime.getRecipeManager().addRecipes(TYPES.get(kind),items));
        restored.forEach((kind,items)->runtime.getRecipeManager().unhideRecipes(TYPES.get(kind),items));
    }
    /**
     * The reload waits 20 ticks, and only happens if the EMI mod is loaded and no earlier attempt
     * failed.
     */
    private void scheduleEmiRefresh(){ if(!emiRefreshFailed && ModList.get().isLoaded("emi")) emiRefreshAt=ticks+20; }
    private void refreshEmiWhenReady(){
        // Waits until the catalog, background queries and catalog rows are all drained. If EMI
        // reports that it is not loaded yet, emiRefreshAt stays set and the reload is tried again
        // on a later call.
        if(emiRefreshAt>=0&&ticks>=emiRefreshAt&&!pendingCatalog&&catalogQueriesPending<=0&&catalogRows.isEmpty()) try{
            var manager=Class.forName("dev.emi.emi.runtime.EmiReloadManager");
            if(!Boolean.TRUE.equals(manager.getMethod("isLoaded").invoke(null))) return;
            emiRefreshAt=-1;manager.getMethod("reload").invoke(null);
        }catch(ReflectiveOperationException|LinkageError error){emiRefreshAt=-1;emiRefreshFailed=true;
            VelleNix.LOGGER.warn("Unable to refresh EMI after JEI recipe catalog synchronization", error);}
    }
    /** Aspect ingredient; vis amounts are shown in hundredths. */
    public record AspectValue(String tag, int amount, boolean vis){ public AspectValue(String t,int a){this(t,a,false);} public String displayAmount(){return vis?ArcaneRecipe.formatHundredths(amount):Integer.toString(amount);}}
    /**
     * The unique id is only the tag, so AspectValues with different amounts count as the same
     * ingredient; normalizeIngredient sets the amount to 1, and getAmount reports 0 for aspects
     * the views hide.
     */
    public static class AspectHelper implements IIngredientHelper<AspectValue> {
        public IIngredientType<AspectValue> getIngredientType() { return ASPECTS; }
        public String getDisplayName(AspectValue i) { return Component.m_237110_("thaumcraft.jei.aspect_name", ClientAspectViews.view(TCAspects.catalog().require(i.tag())).displayName()).getString() + " " + Component.m_237115_(ClientAspectViews.view(TCAspects.catalog().require(i.tag())).descriptionKey()).getString(); }
        public String getUniqueId(AspectValue i, UidContext context) { return i.tag(); }
        public ResourceLocation getResourceLocation(AspectValue i) { return ClientAspectViews.view(TCAspects.catalog().require(i.tag())).identity(); }
        public AspectValue copyIngredient(AspectValue i) { return i; }
        public long getAmount(AspectValue i) { return ClientAspectViews.visible(i.tag())?i.amount():0; } public AspectValue normalizeIngredient(AspectValue i) { return new AspectValue(i.tag(), 1); }
        public String getErrorInfo(AspectValue i) { return String.valueOf(i); } public boolean isValidIngredient(AspectValue i) { return i != null && i.amount() > 0 && TCAspects.catalog().find(i.tag()).isPresent(); }
        public ItemStack getCheatItemStack(AspectValue i) { return ItemStack.f_41583_; }
    }
    public static class AspectRenderer implements IIngredientRenderer<AspectValue> {
        /**
         * An aspect is shown as known only if it is visible and either in the known tags or the
         * m_18695_ and m_7500_ checks pass.
         */
        private boolean known(AspectValue value){ if(!ClientAspectViews.visible(value.tag())) return false; var mc=Minecraft.m_91087_(); return ClientKnowledge.knownAspectTags().contains(value.tag()) || (mc.m_18695_()&&mc.f_91074_!=null&&mc.f_91074_.m_7500_()); }
        @Override public void render(GuiGraphics gui, AspectValue value) {
            // Hidden aspects are drawn as an empty cell with no amount.
            if(!ClientAspectViews.visible(value.tag())){AspectTooltips.draw(gui,Minecraft.m_91087_().f_91062_,new AspectTooltips.Cell("",""),0,0);return;}
            boolean known=known(value); AspectTooltips.draw(gui, Minecraft.m_91087_().f_91062_,new AspectTooltips.Cell(known?value.tag():"",""),0,0); var font = Minecraft.m_91087_().f_91062_;
            String amount = value.displayAmount();
            // The amount text is drawn after a (0,0,200) shift so it sits above the cell,
            // right-aligned so that it ends at x 17.
            gui.m_280168_().m_85836_(); gui.m_280168_().m_252880_(0, 0, 200);
            gui.m_280056_(font, amount, 17 - font.m_92895_(amount), 9, 0xffffff, true); gui.m_280168_().m_85849_();
        }
        @Override public List<Component> getTooltip(AspectValue value, TooltipFlag flag) {
            // Unknown aspects show only "?" and no name.
            if(!known(value)) return List.of(Component.m_237113_("?")); var aspect=TCAspects.catalog().require(value.tag());
            return List.of(Component.m_237110_("thaumcraft.jei.aspect_name",ClientAspectViews.view(aspect).displayName()),Component.m_237115_(ClientAspectViews.view(aspect).descriptionKey()),Component.m_237110_("thaumcraft.jei.amount",value.displayAmount()));
        }
    }
    /**
     * Not static, because the level buttons read enchantmentLevels and runtime from the plugin.
     */
    public class Category implements IRecipeCategory<BrowserRecipe> {
        private final String kind; private final IDrawable background,icon;
        public Category(String k,IGuiHelper h){kind=k;background=h.createBlankDrawable(JeiRecipeLayout.width(k),JeiRecipeLayout.height(k));
            icon=h.createDrawableItemStack(JeiResearchLink.categoryIcon(k));}
        public RecipeType<BrowserRecipe> getRecipeType(){return TYPES.get(kind);}
        @Override public ResourceLocation getRegistryName(BrowserRecipe recipe){
            // Only crucible recipes expose their source id as the JEI registry name; the other
            // kinds show it in the output tooltip instead.
            return kind.equals("crucible")?recipe.sourceRecipeId():null;}
        public Component getTitle(){return Component.m_237115_("thaumcraft.jei."+kind);}
        public IDrawable getBackground(){return background;}public IDrawable getIcon(){return icon;}
        public void setRecipe(IRecipeLayoutBuilder b,BrowserRecipe r,IFocusGroup f){
            // The research slot is added only when the book viewer is enabled and the research
            // exists in the bundled catalog.
            if(BookRecipeViewer.enabled() && !r.research().isEmpty() && ResearchCatalogs.bundled().find(r.research()).isPresent()){
                var p=JeiRecipeLayout.book(kind);b.addSlot(RecipeIngredientRole.INPUT,p.x(),p.y()).setSlotName("research")
                    .addIngredient(JeiResearch.TYPE,JeiResearch.value(r.research()))
                    .addRichTooltipCallback((view,tooltip)->tooltip.addAll(JeiResearchLink.details(r)));
            }
            // Slot names let createRecipeExtras group slots into scroll grids.
            for(int i=0;i<r.inputs().size();i++){var p=JeiRecipeLayout.item(kind,i,r.inputs().size());b.addSlot(RecipeIngredientRole.INPUT,p.x(),p.y()).setSlotName(JeiRecipeLayout.infusion(kind)&&i>0?"components/"+i:"items/"+i).addItemStacks(r.inputs().get(i));}
            // An output slot exists only for a non-empty output. The recipe-id line is added when
            // the f_92125_ or m_96638_ check passes, and not for crucible, which already reports
            // its id through getRegistryName.
            if(!r.output().m_41619_()){var p=JeiRecipeLayout.output(kind);var slot=b.addSlot(RecipeIngredientRole.OUTPUT,p.x(),p.y()).addItemStack(r.output());
                var source=r.sourceRecipeId();
                if(!kind.equals("crucible") && source!=null) slot.addRichTooltipCallback((view,tooltip)->{
                    boolean advanced=Minecraft.m_91087_().f_91066_.f_92125_||Screen.m_96638_();
                    if(advanced)tooltip.add(Component.m_237110_("jei.tooltip.recipe.id",source.toString()).m_130940_(ChatFormatting.DARK_GRAY));
                });
                // Enchantment books are added as invisible outputs so lookups find this recipe.
                var books=JeiResearchLink.enchantmentBooks(r);
                if(!books.isEmpty())b.addInvisibleIngredients(RecipeIngredientRole.OUTPUT).addItemStacks(books);}
            // The TreeMap sorts costs by tag, so the slot order is stable; the names cost/0,
            // cost/1 and so on feed the cost grid.
            int i=0;for(var e:new TreeMap<>(r.aspectInputs()).entrySet()){var p=JeiRecipeLayout.cost(kind,i++,r.aspectInputs().size());b.addSlot(RecipeIngredientRole.INPUT,p.x(),p.y()).setSlotName("cost/"+(i-1))
                .addIngredient(ASPECTS,new AspectValue(e.getKey(),e.getValue(),kind.equals("arcane")));}
            // Aspect outputs go at x 132 for aspect_combine and at x 54 for the other kinds, all
            // at y 24.
            i=0;for(var e:new TreeMap<>(r.aspectOutputs()).entrySet())b.addSlot(RecipeIngredientRole.OUTPUT,kind.equals("aspect_combine")?132:54,24).setSlotName("aspects/"+i++)
                .addIngredient(ASPECTS,new AspectValue(e.getKey(),e.getValue(),kind.equals("arcane")));
        }
        @Override public void createRecipeExtras(IRecipeExtrasBuilder e,BrowserRecipe r,IFocusGroup f){
            // For a target level n, minus opens the row reaching n−1 and plus the row reaching
            // n+1; for a 1→2 row they look up levels 1 and 3, and a missing row gives a disabled
            // button.
            if(kind.equals("infusion_enchantment")){var id=EnchantmentRecipeLevel.parse(ResourceLocation.parse(r.id())); var levels=id==null?null:enchantmentLevels.get(id.recipe());
                if(levels!=null){levelButton(e,140,"\u2212",levels.get(id.after()-1));levelButton(e,157,"+",levels.get(id.after()+1));}}
            if(BookRecipeViewer.enabled() && !r.research().isEmpty()){
                // Ctrl+left click on the book corner opens the linked research (modifier bit 2 is Ctrl).
                var p=JeiRecipeLayout.book(kind);e.addInputHandler(new IJeiInputHandler() {
                    public ScreenRectangle getArea(){return new ScreenRectangle(p.x(),p.y(),18,18);}
                    public boolean handleInput(double mouseX,double mouseY,IJeiUserInput input){InputConstants.Key key=input.getKey();
                        if(key.m_84868_()!=InputConstants.Type.MOUSE||key.m_84873_()!=0)return false;
                        if((input.getModifiers()&2)==0&&!Screen.m_96637_())return false;
                        // A simulated input claims the click without opening anything.
                        return input.isSimulate()||JeiResearchLink.open(r);}});
            }
            // Infusion components beyond the fixed layout scroll in a 6x2 grid at x 8, at y 74 for
            // enchantment and 66 otherwise.
            if(JeiRecipeLayout.infusion(kind)&&JeiRecipeLayout.scrollComponents(r.inputs().size()))grid(e,"components/",6,2,8,kind.equals("infusion_enchantment")?74:66);
            // When the costs exceed capacity, crucible uses a 3x2 grid at x 28, aspect_combine a
            // 4x1 grid, and the others an 8x2 grid at x 8.
            if(r.aspectInputs().size()>JeiRecipeLayout.costCapacity(kind))grid(e,"cost/",kind.equals("crucible")?3:kind.equals("aspect_combine")?4:8,kind.equals("aspect_combine")?1:2,kind.equals("crucible")?28:8,JeiRecipeLayout.costY(kind));
            // item_aspects always uses a 6x5 grid; other kinds scroll outputs in a 1x2 grid only
            // when they have more than one.
            if(kind.equals("item_aspects"))grid(e,"aspects/",6,5,54,24);else if(r.aspectOutputs().size()>1)grid(e,"aspects/",1,2,132,24);
        }
        private void levelButton(IRecipeExtrasBuilder e,int x,String label,BrowserRecipe target){
            // The button is never added to a screen: the drawable below paints it and the input
            // handler triggers its m_5691_. It is active only when a target row exists, and
            // clicking shows that row in this category.
            var button=Button.m_253074_(Component.m_237113_(label),b->{if(runtime!=null&&target!=null)runtime.getRecipesGui().showRecipes(this,List.of(target),List.of());})
                .m_252987_(x,0,16,12).m_253136_(); button.f_93623_=target!=null;
            e.addDrawable(new IDrawable(){public int getWidth(){return 16;}public int getHeight(){return 12;}public void draw(GuiGraphics graphics,int drawX,int drawY){
                graphics.m_280509_(drawX,drawY,drawX+16,drawY+12,button.f_93623_?0xff666666:0xffaaaaaa);
                graphics.m_280137_(Minecraft.m_91087_().f_91062_,label,drawX+8,drawY+2,button.f_93623_?0xffffff:0x666666);}},x,0);
            // Only a non-simulated left click presses the button; simulated clicks are claimed
            // without action.
            if(target!=null)e.addInputHandler(new IJeiInputHandler(){public ScreenRectangle getArea(){return new ScreenRectangle(x,0,16,12);}
                public boolean handleInput(double mouseX,double mouseY,IJeiUserInput input){if(input.getKey().m_84868_()!=InputConstants.Type.MOUSE||input.getKey().m_84873_()!=0)return false;if(!input.isSimulate())button.m_5691_();return true;}});
        }
        /**
         * Collects the slots whose name starts with the prefix; with none, no grid is added.
         */
        private static void grid(IRecipeExtrasBuilder e,String prefix,int w,int h,int x,int y){var slots=e.getRecipeSlots().getSlots().stream().filter(s->s.getSlotName().orElse("").startsWith(prefix)).toList();if(!slots.isEmpty())e.addScrollGridWidget(slots,w,h).setPosition(x,y);}
        public void draw(BrowserRecipe r,IRecipeSlotsView s,GuiGraphics gui,double mx,double my){var font=Minecraft.m_91087_().f_91062_; JeiRecipeArtwork.draw(gui,kind);
            if (!BookRecipeViewer.enabled()) JeiResearchLink.draw(gui, r);
            // The label takes the two id segments after "/levels/" (8 characters long); an id
            // ending in "/levels/1/2" shows levels 1 and 2.
            if(kind.equals("infusion_enchantment")){var path=r.id().substring(r.id().lastIndexOf("/levels/")+8).split("/");gui.m_280614_(font,Component.m_237110_("thaumcraft.jei.enchantment_levels",path[0],path[1]),8,0,0x555555,false);}
            // An item_aspects recipe with no aspects reads as unknown when dynamic and as empty
            // otherwise.
            if(kind.equals("item_aspects")&&r.aspectOutputs().isEmpty())gui.m_280554_(font,Component.m_237115_(r.dynamic()?"thaumcraft.jei.unknown":"thaumcraft.jei.empty"),52,24,115,0x555555);
        }
        public List<Component> getTooltipStrings(BrowserRecipe r,IRecipeSlotsView s,double x,double y){
            // Without the book viewer the book corner shows the research tooltip; for enchantment
            // recipes the header band (y < 12, left of the buttons at x 140) shows the details.
            if(!BookRecipeViewer.enabled()&&JeiRecipeLayout.overBook(kind,x,y))return JeiResearchLink.tooltip(r);
            return kind.equals("infusion_enchantment")&&y<12&&x<140?JeiResearchLink.details(r):List.of();}
        public boolean handleInput(BrowserRecipe r,double mouseX,double mouseY,InputConstants.Key key){
            if(key.m_84868_()!=InputConstants.Type.MOUSE||key.m_84873_()!=0||!JeiRecipeLayout.overBook(kind,mouseX,mouseY)) return false;
            // With the book viewer enabled, the Ctrl-click handler from createRecipeExtras opens
            // research instead, so this returns false.
            return BookRecipeViewer.enabled() ? false : JeiResearchLink.open(r);
        }
    }
}
