/*
 * Holds a thaumatorium's crafting state: selected recipe ids, each credited to a player, a pool of
 * stored aspects, and a work budget, all driven through a Host. tick re-resolves recipes,
 * resamples heat and limits every 40 ticks, and spends work in steps of 20. In normal mode a step
 * draws the first aspect the matched recipe still lacks, then crafts. With chaos matrices, nothing
 * is selected, any aspect is absorbed up to 100, and the host plans each craft.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

public class ThaumatoriumProcess
{
    /**
     * Callbacks into the owning block; by default there is no chaos support, and finishChaos
     * completes with no author.
     */
    public interface Host
    {
        Optional<CrucibleRecipe> recipe(ResourceLocation id);

        ItemStack input();

        void consumeInput();

        boolean heated();

        boolean powered();

        int recipeLimit();

        default int chaosMatrices() { return 0; }

        default boolean soulHeat() { return false; }

        default Aspect drawAny() { return null; }

        default Optional<Craft> planChaos(AspectAmounts stock) { return Optional.empty(); }

        default void finishChaos(Craft craft) { complete(craft.recipe(), ""); }

        boolean outputFits(CrucibleRecipe recipe);

        int draw(Aspect aspect);

        void complete(CrucibleRecipe recipe, String author);

        void changed();
    }

    public record Craft(CrucibleRecipe recipe, ItemStack result) {}

    /**
     * recipes and authors are parallel by index; resolvedRecipes keeps the recipe object last seen
     * for each id so reconcile can detect replacement by identity.
     */
    private final ArrayList<ResourceLocation> recipes = new ArrayList<>();
    private final ArrayList<String> authors = new ArrayList<>();
    private final Map<ResourceLocation, CrucibleRecipe> resolvedRecipes = new HashMap<>();
    private AspectAmounts stored = new AspectAmounts();
    /**
     * current indexes recipes, with -1 meaning none; workCredit is work not yet spent in steps of
     * 20.
     */
    private int current = -1, maxRecipes = 1, counter, chaosMatrices, workCredit;
    private static final int CHAOS_CAPACITY = 100;
    private boolean heat, soulHeat, active, reconcile;
    private CrucibleRecipe currentRecipe;
    private Aspect suction;

    public List<ResourceLocation> selected() { return List.copyOf(recipes); }

    public AspectAmounts stored() { return stored.copy(); }

    public int limit() { return maxRecipes; }

    public int current() { return current; }

    public Aspect suction() { return suction; }

    public boolean chaotic() { return chaosMatrices > 0; }

    /**
     * Chaos mode pulls at 128 while active and under capacity; normal mode pulls only while a
     * missing aspect is named.
     */
    public int suctionAmount() { return chaotic() ? active && stored.total() < CHAOS_CAPACITY ? 128 : 0 : suction == null ? 0 : 128; }

    public void refreshLimit(Host host)
    {
        int matrices = Math.max(0, Math.min(9, host.chaosMatrices()));
        // Any matrix sets the limit to 0, so chaos mode drops every selection; normal mode allows
        // 1 to 19.
        int limit = matrices == 0 ? Math.max(1, Math.min(19, host.recipeLimit())) : 0;
        if (maxRecipes == limit && chaosMatrices == matrices) return;
        chaosMatrices = matrices;
        maxRecipes = limit;
        // Trims from the end: a limit falling from 3 to 1 drops the last two selections and their
        // authors.
        while (recipes.size() > maxRecipes)
        {
            int last = recipes.size() - 1;
            resolvedRecipes.remove(recipes.remove(last));
            if (last < authors.size()) authors.remove(last);
        }
        current = -1; currentRecipe = null; suction = null; host.changed();
    }

    public boolean toggle(CrucibleRecipe recipe, String author, Host host)
    {
        // Refreshing first stops a stale limit from allowing an extra selection.
        refreshLimit(host);
        if (chaotic()) return false;
        reconcile(host);
        int index = recipes.indexOf(recipe.getId());
        if (index >= 0) { recipes.remove(index); authors.remove(index); current = -1; }
        else
        {
            if (recipes.size() >= maxRecipes) return false;
            recipes.add(recipe.getId()); authors.add(author);
            resolvedRecipes.put(recipe.getId(), recipe);
        }
        host.changed(); return true;
    }

    private void reconcile(Host host)
    {
        // A host answer that is missing or differs by identity from the cache, as after a recipe
        // reload, clears progress and forces a rebuild.
        if (!reconcile && recipes.stream().anyMatch(id -> host.recipe(id).orElse(null) != resolvedRecipes.get(id)))
        {
            reconcile = true;
            current = -1; currentRecipe = null; suction = null;
        }
        if (!reconcile) return;
        for (int index = recipes.size() - 1; index >= 0; index--)
            if (host.recipe(recipes.get(index)).isEmpty()) { recipes.remove(index); if (index < authors.size()) authors.remove(index); }
        resolvedRecipes.clear();
        // orElseThrow relies on host.recipe answering as it did in the removal loop; authors are
        // then padded or trimmed to stay parallel.
        for (ResourceLocation id : recipes) resolvedRecipes.put(id, host.recipe(id).orElseThrow());
        while (authors.size() < recipes.size()) authors.add("");
        while (authors.size() > recipes.size()) authors.remove(authors.size() - 1);
        reconcile = false; host.changed();
    }

    public void tick(Host host)
    {
        reconcile(host);
        if (counter == 0 || counter % 40 == 0)
        {
            heat = host.heated();
            soulHeat = heat && host.soulHeat();
            refreshLimit(host);
        }
        counter++;
        active = heat && !host.powered();
        if (!active) { suction = null; workCredit = 0; return; }
        // Normal mode earns 4 per tick, or 6 with soul heat, so credit runs 6, 12, 18, 24 and the
        // step leaves 4 over. Chaos mode earns (matrices + 1) times the heat factor.
        workCredit += (chaotic() ? chaosMatrices + 1 : 2) * (soulHeat ? 3 : 2);
        while (workCredit >= 20)
        {
            workCredit -= 20;
            if (chaotic()) chaosStep(host);
            else if (!recipes.isEmpty()) rememberedStep(host);
        }
    }

    private void chaosStep(Host host)
    {
        if (!host.input().isEmpty())
        {
            Optional<Craft> plan = host.planChaos(stored);
            if (plan.isPresent())
            {
                // Present only when the pool covers the planned costs; the pool keeps the
                // leftover.
                Optional<AspectAmounts> remainder = plan.get().recipe().remainder(stored);
                if (remainder.isPresent())
                {
                    host.consumeInput();
                    stored = remainder.get();
                    host.finishChaos(plan.get());
                    host.changed();
                }
            }
        }
        if (stored.total() < CHAOS_CAPACITY)
        {
            Aspect drawn = host.drawAny();
            if (drawn != null) add(drawn, 1, host);
        }
    }

    private void rememberedStep(Host host)
    {
        if (host.input().isEmpty()) { suction = null; return; }
        // Without a valid current recipe that fits the input, picks the first selected recipe
        // whose catalyst matches.
        if (current < 0 || current >= recipes.size() || currentRecipe == null || !currentRecipe.catalystMatches(host.input()))
            for (int index = 0; index < recipes.size(); index++)
            {
                Optional<CrucibleRecipe> candidate = host.recipe(recipes.get(index));
                if (!candidate.isEmpty() && candidate.get().catalystMatches(host.input()))
                {
                    current = index;
                    currentRecipe = candidate.get();
                    break;
                }
            }
        if (current < 0 || current >= recipes.size() || currentRecipe == null) return;
        Optional<CrucibleRecipe> outputRecipe = host.recipe(recipes.get(current));
        if (outputRecipe.isEmpty()) { current = -1; currentRecipe = null; suction = null; return; }
        if (!host.outputFits(outputRecipe.get())) return;
        suction = null;
        AspectAmounts demand = outputRecipe.get().costs();
        // Tag order names the same aspect each time: costs of A 2 and B 1 with A 2 stored names B.
        for (Aspect aspect : demand.aspects().stream().sorted(Comparator.comparing(Aspect::tag)).toList())
            if (stored.amount(aspect) < demand.amount(aspect)) { suction = aspect; break; }
        if (suction != null)
        {
            int drawn = host.draw(suction);
            if (drawn > 0) add(suction, drawn, host);
        }
        else if (currentRecipe.catalystMatches(host.input()) && currentRecipe.remainder(stored).isPresent())
        {
            host.consumeInput();
            // Excess aspects are discarded with the craft, and the recipe's selecting player goes
            // to complete.
            stored = new AspectAmounts();
            host.complete(outputRecipe.get(), authors.get(current));
            current = -1;
            host.changed();
        }
    }

    public int add(Aspect aspect, int amount, Host host)
    {
        // Returns the unaccepted part, which is all of it when there is no target.
        if (aspect == null || amount <= 0 || chaotic() && !active || !chaotic() && currentRecipe == null) return amount;
        // For example, a cost of 5 with 3 stored and 4 offered accepts 2 and returns 2; chaos mode
        // instead fills to a total of 100.
        int needed = chaotic() ? (int) Math.max(0, CHAOS_CAPACITY - stored.total()) : currentRecipe.costs().amount(aspect) - stored.amount(aspect);
        if (needed <= 0) return amount;
        int accepted = Math.min(needed, amount);
        stored.add(aspect, accepted);
        host.changed();
        return amount - accepted;
    }

    public boolean take(Aspect aspect, int amount, Host host)
    {
        // Removes the whole amount or nothing.
        if (aspect == null || amount < 0 || stored.amount(aspect) < amount) return false;
        stored.remove(aspect, amount);
        host.changed();
        return true;
    }

    public void save(CompoundTag tag)
    {
        AspectNbt.write(tag, stored);
        tag.putByte("maxrec", (byte) maxRecipes);
        tag.putByte("ChaosMatrices", (byte) chaosMatrices);
        ListTag selected = new ListTag();
        for (ResourceLocation recipe : recipes) selected.add(StringTag.valueOf(recipe.toString()));
        tag.put("SelectedRecipes", selected);
        ListTag owners = new ListTag();
        for (String author : authors) owners.add(StringTag.valueOf(author));
        tag.put("OutputPlayer", owners);
    }

    public void load(CompoundTag tag)
    {
        stored = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        chaosMatrices = Math.max(0, Math.min(9, tag.getByte("ChaosMatrices")));
        maxRecipes = chaotic() ? 0 : Math.max(1, Math.min(19, tag.getByte("maxrec")));
        recipes.clear(); authors.clear(); resolvedRecipes.clear();
        // Type 8 is the NBT string id. At most maxRecipes ids are read, unparseable ones are
        // skipped, and authors pair by source index, defaulting to empty.
        ListTag selected = tag.getList("SelectedRecipes", 8), owners = tag.getList("OutputPlayer", 8);
        for (int index = 0; index < Math.min(maxRecipes, selected.size()); index++)
        {
            ResourceLocation recipe = ResourceLocation.tryParse(selected.getString(index));
            if (recipe != null) { recipes.add(recipe); authors.add(index < owners.size() ? owners.getString(index) : ""); }
        }
        // Setting reconcile makes the next tick or toggle resolve the loaded ids against the host.
        current = -1; currentRecipe = null; suction = null; counter = workCredit = 0; heat = active = false; reconcile = true;
    }
}
