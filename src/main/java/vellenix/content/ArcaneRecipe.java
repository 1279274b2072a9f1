/*
 * Defines an arcane crafting recipe built from JSON and keeps that JSON, which is also what gets
 * sent to clients. Shaped and shapeless modes wrap a vanilla recipe parsed from the same JSON.
 * Wand and sceptre modes have no wrapped recipe; they turn a 3x3 grid into legacy item names for
 * WandAssembly to match. Vis costs are kept in hundredths: visCost rounds them up to whole units,
 * and hundredths recovers the exact figure from the map visCost returns. matches applies the
 * config and research-enabled gates, while unlocked separately tests whether the research has been
 * granted.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import thaumcraft.api.aspects.AspectSelection;
import thaumcraft.api.crafting.ArcaneResultTransforms;
import thaumcraft.api.research.ResearchCategories;

public class ArcaneRecipe implements Recipe<CraftingContainer> {
    private final ResourceLocation id;
    private final String mode, research;
    private final boolean requiresWardedStone;
    private final CraftingRecipe crafting;
    private final Map<String, Integer> costHundredths;
    /**
     * Deep copy of the source JSON; toNetwork sends it and assemble reads result_transform from
     * it.
     */
    private final JsonObject definition;
    /**
     * Items listed here fail matching when the stack is damaged.
     */
    private final Set<ResourceLocation> undamaged = new HashSet<>();

    public ArcaneRecipe(ResourceLocation id, JsonObject json) {
        this.id = id; this.definition = json.deepCopy();
        this.requiresWardedStone = GsonHelper.getAsBoolean(json, "requires_warded_stone", false);
        if (json.has("undamaged")) for (JsonElement ingredient : json.getAsJsonArray("undamaged")) undamaged.add(ResourceLocation.parse(ingredient.getAsString()));
        this.mode = GsonHelper.getAsString(json, "mode", "shaped");
        this.research = GsonHelper.getAsString(json, "research", "");
        // An unknown mode throws and fails the whole recipe load. Wand and sceptre leave crafting
        // null, and each method below uses that null to choose the assembly path.
        this.crafting = switch (mode) {
            case "shaped" -> RecipeSerializer.SHAPED_RECIPE.fromJson(id, json);
            case "shapeless" -> RecipeSerializer.SHAPELESS_RECIPE.fromJson(id, json);
            case "wand", "sceptre" -> null;
            default -> throw new IllegalArgumentException("Unknown arcane recipe mode: " + mode);
        };
        LinkedHashMap<String, Integer> visCost = new LinkedHashMap<>();
        if (json.has("vis")) json.getAsJsonObject("vis").entrySet().forEach(entry -> {
            // Converts amounts to exact hundredths: 1.25 gives 125 and 3 gives 300, while 1.255
            // throws because intValueExact rejects a leftover fraction.
            int amount = entry.getValue().getAsBigDecimal().movePointRight(2).intValueExact();
            // Each key must name a primal aspect known to the catalog, with a non-negative amount.
            if (!TCAspects.catalog().require(entry.getKey()).isPrimal() || amount < 0) throw new IllegalArgumentException("Invalid arcane vis cost");
            visCost.put(entry.getKey(), amount);
        });
        this.costHundredths = Collections.unmodifiableMap(visCost);
    }

    private Optional<WandAssembly.Result> assembly(CraftingContainer container, Predicate<String> researchGranted) {
        // Only a 3x3 grid is accepted. The list gets one entry per slot in slot order, with null
        // for an empty slot, so WandAssembly sees the layout.
        if (container.getWidth() != 3 || container.getHeight() != 3) return Optional.empty();
        List<WandAssembly.Ingredient> ingredients = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) { ingredients.add(null); continue; }
            String item = null; int metadata = 0;
            // Sticks, wand components and the primal charm get their legacy names and metadata;
            // any other item keeps its registry key with metadata 0. The charm test runs after the
            // component loop, so it wins if both match.
            if (stack.is(Items.STICK)) item = "minecraft:stick";
            else {
                for (WandComponent component : WandComponent.all()) if (stack.is(TCItems.wandComponent(component.path()))) {
                    item = "Thaumcraft:" + component.legacyItem();
                    metadata = component.metadata();
                    break;
                }
                if (stack.is(TCItems.PRIMAL_CHARM.get())) { item = "Thaumcraft:ItemResource"; metadata = 15; }
            }
            if (item == null) item = ForgeRegistries.ITEMS.getKey(stack.getItem()).toString();
            ingredients.add(new WandAssembly.Ingredient(item, metadata, stack.getTag()));
        }
        return WandAssembly.match(ingredients, mode.equals("sceptre"), researchGranted);
    }

    public boolean unlocked(CraftingContainer container, Predicate<String> researchGranted) {
        // Crafting recipes unlock when the research key is empty or granted. Assembly recipes need
        // WandAssembly to report both an unlocked result and an output.
        if (crafting != null) return research.isEmpty() || researchGranted.test(research);
        return assembly(container, researchGranted).filter(result -> result.unlocked() && result.hasOutput()).isPresent();
    }

    public JsonObject displayDefinition() { return definition.deepCopy(); }

    public Map<Aspect, Integer> visCost(CraftingContainer container) {
        LinkedHashMap<Aspect, Integer> costs = new LinkedHashMap<>();
        if (crafting != null) {
            LinkedHashMap<Aspect, Integer> exact = new LinkedHashMap<>();
            costHundredths.forEach((type, amount) -> {
                Aspect aspect = TCAspects.catalog().require(type);
                exact.put(aspect, amount);
                // Rounds up to whole units: 125 hundredths gives 1 + 1 = 2, and 200 gives 2 + 0 =
                // 2.
                costs.put(aspect, amount / 100 + (amount % 100 == 0 ? 0 : 1));
            });
            // The exact map is carried along only when some cost has a fraction; otherwise a plain
            // map is returned.
            if (exact.values().stream().anyMatch(amount -> amount % 100 != 0)) return new FractionalCosts(costs, exact);
            return costs;
        }
        // For assembly recipes, every aspect in the wand_assembly_cost selection is charged the
        // same costPerPrimal. Research counts as granted here, and a grid that doesn't assemble
        // gives an empty map.
        assembly(container, type -> true).ifPresent(result -> AspectSelection.select(TCAspects.catalog(), "thaumcraft:wand_assembly_cost")
            .forEach(aspect -> costs.put(aspect, result.costPerPrimal())));
        return costs;
    }

    /**
     * Read-only map that shows callers the rounded-up costs while keeping the exact hundredths for
     * hundredths().
     */
    private static final class FractionalCosts extends AbstractMap<Aspect, Integer> {
        private final Map<Aspect, Integer> whole, exact;

        FractionalCosts(Map<Aspect, Integer> whole, Map<Aspect, Integer> exact) {
            this.whole = Map.copyOf(whole);
            this.exact = Map.copyOf(exact);
        }

        @Override public Set<Entry<Aspect, Integer>> entrySet() { return whole.entrySet(); }
    }

    public static int hundredths(Map<Aspect, Integer> costs, Aspect aspect) {
        // A plain map is scaled by 100 with multiplyExact, so an overflowing cost throws instead
        // of wrapping. An absent aspect counts as 0.
        return costs instanceof FractionalCosts exact ? exact.exact.getOrDefault(aspect, 0) : Math.multiplyExact(costs.getOrDefault(aspect, 0), 100);
    }

    /**
     * 125 prints as 1.25, 200 as 2 and 10000 as 100; toPlainString stops the stripped value from
     * printing as 1E+2.
     */
    public static String formatHundredths(int value) { return BigDecimal.valueOf(value, 2).stripTrailingZeros().toPlainString(); }

    @Override public boolean matches(CraftingContainer container, Level level) {
        // The recipe never matches when its research is disabled, or when it needs warded stone
        // and the server config turns that off.
        if (!ResearchCategories.enabled(research)) return false;
        if (requiresWardedStone && !TCConfig.SERVER.wardedStone.get()) return false;
        // Any damaged stack of an item listed as undamaged rejects the whole grid.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isDamaged() && undamaged.contains(ForgeRegistries.ITEMS.getKey(stack.getItem()))) return false;
        }
        // Research grants are not checked here; unlocked does that.
        return crafting != null ? crafting.matches(container, level) : assembly(container, type -> true).filter(WandAssembly.Result::hasOutput).isPresent();
    }

    @Override public ItemStack assemble(CraftingContainer container, RegistryAccess registries) {
        if (crafting != null) {
            ItemStack result = crafting.assemble(container, registries);
            // An optional result_transform object adjusts the vanilla result using the grid
            // contents.
            return definition.has("result_transform") ? ArcaneResultTransforms.apply(definition.getAsJsonObject("result_transform"), container, registries, result) : result;
        }
        // Builds the wand from the assembled rod, cap and sceptre flag; a grid with no output
        // gives an empty stack.
        return assembly(container, type -> true).filter(WandAssembly.Result::hasOutput).map(result -> TCItems.CASTING_WAND.get().create(result.rod(), result.cap(), result.sceptre(), false)).orElse(ItemStack.EMPTY);
    }

    @Override public boolean canCraftInDimensions(int width, int height) { return crafting != null ? crafting.canCraftInDimensions(width, height) : width == 3 && height == 3; }
    /**
     * Assembly recipes have no fixed result, so they report an empty stack.
     */
    @Override public ItemStack getResultItem(RegistryAccess registries) { return crafting != null ? crafting.getResultItem(registries) : ItemStack.EMPTY; }
    @Override public ResourceLocation getId() { return id; }
    @Override public net.minecraft.world.item.crafting.RecipeSerializer<?> getSerializer() { return TCArcane.RECIPE_SERIALIZER.get(); }
    @Override public RecipeType<?> getType() { return TCArcane.RECIPE_TYPE.get(); }
    /**
     * Marking the recipe special keeps it out of the vanilla recipe book.
     */
    @Override public boolean isSpecial() { return true; }

    public static class Serializer implements RecipeSerializer<ArcaneRecipe> {
        @Override public ArcaneRecipe fromJson(ResourceLocation id, JsonObject json) { return new ArcaneRecipe(id, json); }

        /**
         * The client rebuilds the recipe by reparsing the same JSON through the constructor, so
         * both sides validate it the same way. Both directions cap the text at 1048576 characters.
         */
        @Override public ArcaneRecipe fromNetwork(ResourceLocation id, FriendlyByteBuf buffer) { return new ArcaneRecipe(id, JsonParser.parseString(buffer.readUtf(1048576)).getAsJsonObject()); }

        @Override public void toNetwork(FriendlyByteBuf buffer, ArcaneRecipe recipe) { buffer.writeUtf(recipe.definition.toString(), 1048576); }
    }
}
