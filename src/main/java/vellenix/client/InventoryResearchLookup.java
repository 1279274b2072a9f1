/*
 * Shows a book indicator beside item tooltips in container screens while the player carries a
 * Thaumonomicon and nothing is on the cursor. Holding the modifier key fills a progress ring, and
 * a full ring sends one BookRecipeRequest for the research covering the item. tooltip resolves the
 * research through find, which caches results per Item and searches completed recipe links, then
 * known research pages, then research icons. frame clears the hover state when a frame passes with
 * no tooltip handled, so hold progress stops when the tooltip goes away. draw paints the backdrop,
 * the ring and the book icon.
 */
package vellenix.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import vellenix.content.CastingWandItem;
import vellenix.content.TCItems;
import vellenix.content.ThaumonomiconItem;
import vellenix.network.BookRecipeRequest;
import vellenix.network.TCNetwork;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.LiveBookRecipes;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;
import vellenix.research.ResearchPages;
import vellenix.research.ResearchRecipeLinks;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class InventoryResearchLookup {
    /**
     * Copy of the hovered stack, its resolved research, and the pages, knowledge revision and
     * recipe generation that result was computed from.
     */
    private static ItemStack item = ItemStack.f_41583_;
    private static String research;
    private static ResearchPages pages;
    private static long revision = -1, recipeGeneration = -1;
    // Lookup results cached per item; wands are never cached because their variants share one Item.
    private static final Map<Item, Optional<String>> ITEM_LOOKUP_CACHE = new IdentityHashMap<>();
    /**
     * The inputs ITEM_LOOKUP_CACHE was filled under. If any of them changes, the whole cache is
     * discarded.
     */
    private static ResearchPages cachePages;
    private static long cacheRevision = -1, cacheRecipeGeneration = -1;
    private static long hasBookTick = Long.MIN_VALUE;
    private static boolean cachedHasBook;
    private static ItemStack cachedBookStack;
    /**
     * Accumulated hold time, capped at the configured duration. requested makes sure each full
     * hold sends only one request.
     */
    private static float held;
    /**
     * Set by tooltip during a frame and checked by frame at its end.
     */
    private static boolean rendered, requested;
    /**
     * Screen the hover state belongs to.
     */
    private static Screen owner;

    /**
     * Resets hover state only. The caches survive, and revision -1 forces the next tooltip to
     * resolve again.
     */
    private static void clear() {
        owner = null;
        item = ItemStack.f_41583_;
        research = null;
        held = 0;
        revision = -1;
        pages = null;
        requested = false;
    }

    @SubscribeEvent
    public static void opened(ScreenEvent.Opening event) {
        clear();
        // Forgets the book memo so a new screen rechecks the inventory even within the same tick.
        hasBookTick = Long.MIN_VALUE;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        // The item cache is tied to this session's knowledge, so it is emptied as well.
        ITEM_LOOKUP_CACHE.clear();
        cachePages = null;
        cacheRevision = -1;
        cacheRecipeGeneration = -1;
        hasBookTick = Long.MIN_VALUE;
    }

    private static boolean hasBook() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Per-tick memo: this runs every frame, so the inventory is scanned at most once per tick.
        if (player == null) return false;
        long now = player.f_19797_;
        if (now == hasBookTick) return cachedHasBook;
        hasBookTick = now;
        Inventory inv = player.m_150109_();
        // Stops at the first ThaumonomiconItem in any slot.
        for (int i = 0, n = inv.m_6643_(); i < n; i++)
            if (inv.m_8020_(i).m_41720_() instanceof ThaumonomiconItem) return cachedHasBook = true;
        return cachedHasBook = false;
    }

    /**
     * Returns empty for an empty stack or before any knowledge snapshot exists. Misses are cached
     * as Optional.empty, so only absent keys reach findUncached.
     */
    public static Optional<String> find(ItemStack stack) {
        PlayerKnowledge knowledge = ClientKnowledge.displaySnapshot().orElse(null);
        if (stack.m_41619_() || knowledge == null) return Optional.empty();
        ResearchPages curPages = ResearchPages.bundled();
        long curRev = ClientKnowledge.revision(), curGen = ClientLiveBookRecipes.generation();
        if (cachePages != curPages || cacheRevision != curRev || cacheRecipeGeneration != curGen) {
            ITEM_LOOKUP_CACHE.clear();
            cachePages = curPages;
            cacheRevision = curRev;
            cacheRecipeGeneration = curGen;
        }
        // Wand variants share one Item, so wands are always looked up fresh.
        boolean isWand = stack.m_41720_() instanceof CastingWandItem;
        if (!isWand) {
            Optional<String> hit = ITEM_LOOKUP_CACHE.get(stack.m_41720_());
            if (hit != null) return hit;
        }
        Optional<String> result = findUncached(stack, knowledge, curPages);
        if (!isWand) ITEM_LOOKUP_CACHE.put(stack.m_41720_(), result);
        return result;
    }

    // Same Item matches; wands additionally compare recipe keys because their variants share one Item.
    private static boolean sameItem(ItemStack input, ItemStack output) {
        // An empty output never matches.
        return !output.m_41619_() && input.m_150930_(output.m_41720_())
                && (!(input.m_41720_() instanceof CastingWandItem)
                || BrowserQueryStacks.recipeKey(input)
                        .equals(BrowserQueryStacks.recipeKey(output)));
    }

    private static Optional<String> findUncached(ItemStack stack, PlayerKnowledge knowledge, ResearchPages curPages) {
        ResearchCatalog catalog = ResearchCatalogs.bundled();
        // Research counts as known only when its marker is present and its catalog entry is
        // enabled. ELDRITCH entries also need the ELDRITCHMINOR marker.
        Predicate<String> known = key -> knowledge.researchMarkers().contains(key)
                && catalog.find(key).filter(ResearchCatalogs::enabled)
                .filter(entry -> !entry.category().equals("ELDRITCH") || knowledge.researchMarkers().contains("ELDRITCHMINOR"))
                .isPresent();
        Predicate<ResearchDefinition.Stack> matches = display -> {
            // Entries without display variants are checked once, as a single variant.
            int count = ResearchDisplayItems.bundled().find(display).map(entry -> entry.variants().size()).orElse(1);
            for (int variant = 0; variant < count; variant++) {
                // Each display variant is resolved in turn; a non-matching one does not end the search.
                Optional<ItemStack> resolved = ResearchDisplayItems.bundled().resolve(display, variant * 1000L);
                if (resolved.isPresent() && resolved.get().m_150930_(stack.m_41720_())
                        && (!(stack.m_41720_() instanceof CastingWandItem)
                        || BrowserQueryStacks.recipeKey(stack).equals(BrowserQueryStacks.recipeKey(resolved.get()))))
                    return true;
            }
            return false;
        };
        // Completed recipe links take priority over pages and icons.
        Optional<ResearchRecipeLinks.Target> recipe = new ResearchRecipeLinks(curPages, ResearchPageRecipes.bundled()).findCompleted(matches, known);
        if (recipe.isPresent()) return Optional.of(recipe.get().research());
        // Otherwise search the pages of known research for the item.
        for (var entry : curPages.entries().entrySet()) {
            if (!known.test(entry.getKey())) continue;
            for (ResearchPage page : entry.getValue())
                // Live recipe outputs are checked before the page's item list.
                if (LiveBookRecipes.supported(page.type())
                        && ClientLiveBookRecipes.get(page).stream().anyMatch(view -> sameItem(stack, view.output())))
                    return Optional.of(entry.getKey());
                else {
                    JsonObject properties = page.properties();
                    if (!properties.has("items")) continue;
                    for (JsonElement value : properties.getAsJsonArray("items"))
                        if (sameItem(stack, BookComponents.item(value))) return Optional.of(entry.getKey());
                }
        }
        // Fall back to the first known research whose icon shows the item.
        return catalog.all().stream().filter(entry -> known.test(entry.key()) && !entry.mirror() && !entry.tutorial())
                .filter(entry -> entry.display().iconItem().filter(matches).isPresent()
                        || entry.display().icons().stream().anyMatch(icon -> icon.item().filter(matches).isPresent()))
                .map(ResearchDefinition::key).findFirst();
    }

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        // START arms the flag. At the end of the frame, no tooltip having set it means nothing is
        // hovered, and the state is cleared.
        if (event.phase == TickEvent.Phase.START) rendered = false;
        else if (!rendered) clear();
    }

    /**
     * LOWEST priority so the handler runs after the other tooltip listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tooltip(RenderTooltipEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        ItemStack current = event.getItemStack();
        // Whenever the overlay can't be shown it is reset, so hold progress never carries over.
        if (!(mc.f_91080_ instanceof AbstractContainerScreen<?> screen) || current.m_41619_()
                || !screen.m_6262_().m_142621_().m_41619_() || !hasBook()) {
            clear();
            return;
        }
        // A different screen starts from a clean state.
        if (owner != screen) {
            clear();
            owner = screen;
        }
        if (!ItemStack.m_150942_(item, current) || pages != ResearchPages.bundled()
                || revision != ClientKnowledge.revision() || recipeGeneration != ClientLiveBookRecipes.generation()) {
            // Defer to Patchouli when it has its own lookup for this stack.
            if (PatchouliLookupCompat.hasLookup(current)) {
                clear();
                // The owner is kept, but the cleared item means the stack is checked again next
                // frame.
                owner = screen;
                return;
            }
            held = 0;
            requested = false;
            // Copy so later changes to the hovered stack cannot redirect this lookup.
            item = current.m_41777_();
            pages = ResearchPages.bundled();
            revision = ClientKnowledge.revision();
            research = find(item).orElse(null);
            recipeGeneration = ClientLiveBookRecipes.generation();
        }
        // Marked before the null check, so an item with no research keeps its state rather than
        // being cleared each frame.
        rendered = true;
        if (research == null) return;
        boolean shift = PatchouliLookupCompat.shift();
        // Shift when PatchouliLookupCompat asks for it, otherwise Ctrl/Cmd.
        boolean down = shift ? Screen.m_96638_() : Screen.m_96637_();
        float duration = PatchouliLookupCompat.duration();
        // With a duration of 20, held stops at 20 and progress at 1.0. Releasing the key drops
        // progress back to zero and allows a new request.
        if (down) held = Math.min(duration, held + mc.m_91297_());
        else {
            held = 0;
            requested = false;
        }
        // The indicator sits 34 px left of and 4 px above the tooltip origin.
        draw(event.getGraphics(), event.getX() - 34, event.getY() - 4, held / duration, shift);
        // Request once, and only if the item still resolves to the same research.
        if (down && held >= duration && !requested && find(item).filter(research::equals).isPresent()) {
            requested = true;
            TCNetwork.CHANNEL.sendToServer(new BookRecipeRequest(research));
        }
    }

    /**
     * Draws around the 16 px book icon at (x, y). A ring of radius 12 centred at (x+8, y+8) shows
     * progress from 0 to 1.
     */
    private static void draw(GuiGraphics g, int x, int y, float progress, boolean shift) {
        Minecraft mc = Minecraft.m_91087_();
        // Two overlapping translucent rectangles, darker where they overlap in the middle.
        g.m_280509_(x - 4, y - 4, x + 20, y + 26, 0x44000000);
        g.m_280509_(x - 6, y - 6, x + 22, y + 28, 0x44000000);
        // Flush the background before drawing over it with the depth test off.
        g.m_280262_();
        RenderSystem.disableDepthTest();
        if (progress > 0) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172811_);
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            // Vertices are transformed by the current pose rather than RenderSystem's model-view matrix.
            Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
            buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
            float time = mc.f_91074_.f_19797_ + mc.m_91296_();
            // The centre alpha pulses between 0.5 and 0.7 with time.
            float alpha = 0.5f + 0.2f * ((float) Math.cos(time / 10f) * 0.5f + 0.5f);
            buffer.m_252986_(pose, x + 8, y + 8, 0).m_85950_(0, 0.5f, 0, alpha).m_5752_();
            // Rim vertices run from progress*360 degrees down to 0 in 1-degree steps. The -90
            // shift starts the ring at the top. Progress 0.25 emits 91 rim vertices for a quarter
            // ring.
            for (float angle = progress * 360; angle >= 0; angle = Math.max(-1, angle - 1)) {
                double radians = Math.toRadians(angle - 90);
                buffer.m_252986_(pose, x + 8 + (float)Math.cos(radians) * 12, y + 8 + (float)Math.sin(radians) * 12, 0)
                        .m_85950_(0, 1, 0, 1).m_5752_();
            }
            // Closing vertex back at the centre.
            buffer.m_252986_(pose, x + 8, y + 8, 0).m_85950_(0, 1, 0, 0).m_5752_();
            BufferUploader.m_231202_(buffer.m_231175_());
            RenderSystem.disableBlend();
        }
        if (cachedBookStack == null)
            cachedBookStack = new ItemStack(TCItems.THAUMONOMICON.get());
        g.m_280168_().m_85836_();
        try {
            // Book icon with a "?" and the modifier key label drawn on top of it.
            g.m_280168_().m_252880_(0, 0, 300);
            g.m_280480_(cachedBookStack, x, y);
            g.m_280370_(mc.f_91062_, cachedBookStack, x, y);
            // A further 200 units so the text draws above the item and its decorations.
            g.m_280168_().m_252880_(0, 0, 200);
            g.m_280056_(mc.f_91062_, "?", x + 10, y + 8, 0xFFFFFFFF, true);
            g.m_280168_().m_85841_(0.5f, 0.5f, 1);
            MutableComponent key = Component.m_237113_(shift ? "Shift" : Minecraft.f_91002_ ? "Cmd" : "Ctrl")
                    .m_130940_(ChatFormatting.BOLD);
            // Under the 0.5 scale, coordinates are doubled to land near (x+2, y+18) on screen.
            g.m_280614_(mc.f_91062_, key, (x + 10) * 2 - 16, (y + 8) * 2 + 20, 0xFFFFFFFF, true);
        } finally {
            // Pops the pose and flushes before turning depth testing back on.
            g.m_280168_().m_85849_();
            g.m_280262_();
            RenderSystem.enableDepthTest();
        }
    }
}
