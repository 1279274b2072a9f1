/*
 * Game tests for the thaumatorium's recipe process and its in-world machine. The first three tests
 * drive a ThaumatoriumProcess against the in-memory Host at the bottom of the file, ticking it in
 * five-tick passes. Host records each aspect drawn, counts completions and lets a test switch
 * output space, redstone power and the recipe limit between passes. The last two tests place real
 * blocks, form or place the machine, and check the shared inventory, the upgrade limit, the drops
 * on dismantling, and a full thaumium craft fed from an alembic. In each test, assertions run in
 * order against one growing state, so a later check relies on every earlier tick.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

/**
 * Test templates are named without the class-name prefix, so "wand_test_empty" resolves as written
 * under the "thaumcraft" namespace.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ThaumatoriumServerTests {
    /**
     * Holds only static tests, so it is never instantiated.
     */
    private ThaumatoriumServerTests() {}

    /**
     * Walks one recipe through rejection, backpressure, draw order, completion and redstone pause,
     * in that order.
     */
    @GameTest(template = "wand_test_empty")
    public static void selectionBackpressureAspectOrderAndCompletion(GameTestHelper test) {
        Host host = new Host();
        ThaumatoriumProcess process = new ThaumatoriumProcess();
        // The total cost is three units, and Host supplies exactly one per draw, so acquisition
        // needs three passes before a fourth can complete.
        CrucibleRecipe recipe = recipe("controller_test", Map.of("ignis", 1, "aer", 2));
        host.recipes.put(recipe.m_6423_(), recipe);
        host.input = new ItemStack(Items.f_42416_, 2);

        // No recipe is selected yet, so the test expects the whole single unit to come back as not
        // accepted.
        test.m_246336_(process.add(TCAspects.catalog().require("aer"), 1, host) == 1,
                "Unsolicited essentia before a recipe must be rejected safely");
        test.m_246336_(process.toggle(recipe, "first-player", host), "The first recipe must fit an unupgraded controller");

        // With output blocked for one full pass, no draw may be recorded.
        host.outputFits = false;
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(host.drawn.isEmpty(), "A full output inventory must prevent essentia acquisition");
        host.outputFits = true;

        // Fifteen ticks are three passes, one unit per pass; "aer" sorts before "ignis", giving
        // aer, aer, ignis, and nothing completes yet.
        for (int i = 0; i < 15; i++) process.tick(host);
        test.m_246336_(host.drawn.equals(List.of("aer", "aer", "ignis")) && host.completed == 0,
                "Five-tick acquisition must follow sorted aspect names, taking only one unit per pass");

        // The fourth pass finishes the craft: the catalyst stack drops from 2 to 1 and the
        // selecting player's name reaches complete().
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(host.completed == 1 && host.input.m_41613_() == 1 && process.stored().isEmpty()
                && host.author.equals("first-player"),
                "The following pass consumes one catalyst, clears stored essentia and credits the selecting player");

        // With power on, ten more ticks (two passes) must leave the draw count at three.
        host.power = true;
        for (int i = 0; i < 10; i++) process.tick(host);
        test.m_246336_(host.drawn.size() == 3, "Redstone must pause automatic recipe processing");
        test.m_177412_();
    }

    /**
     * Each recipe costs one unit, so a single pass fully pays whichever recipe is current.
     */
    @GameTest(template = "wand_test_empty")
    public static void removedUpgradeRetainsLegacyCacheUntilReload(GameTestHelper test) {
        Host host = new Host();
        host.limit = 3;
        CrucibleRecipe a = recipe("cache_a", Map.of("aer", 1));
        CrucibleRecipe b = recipe("cache_b", Map.of("ignis", 1));
        CrucibleRecipe c = recipe("cache_c", Map.of("terra", 1));
        for (CrucibleRecipe recipe : List.of(a, b, c)) host.recipes.put(recipe.m_6423_(), recipe);
        ThaumatoriumProcess process = new ThaumatoriumProcess();
        // The limit is read from Host.recipeLimit() only when refreshLimit is called, so this call
        // is needed before two selections fit.
        process.refreshLimit(host);
        process.toggle(a, "A", host);
        process.toggle(b, "B", host);

        // Dropping to one slot must keep "a" and discard "b", the later selection.
        host.limit = 1;
        process.refreshLimit(host);
        test.m_246336_(process.selected().equals(List.of(a.m_6423_())), "Removing upgrades truncates recipe selections from the tail");
        // After truncation, the single slot is taken by "a", so selecting "c" is refused.
        test.m_246336_(!process.toggle(c, "C", host), "A forged over-capacity menu action must be rejected");
        host.limit = 3;
        process.refreshLimit(host);
        process.toggle(c, "C", host);
        // Toggling "a" a second time, while it is already selected, leaves "c" as the recipe that
        // the next pass pays for, as the terra checks below expect.
        process.toggle(a, "A", host);
        host.input = new ItemStack(Items.f_42416_);
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(process.suction().tag().equals("terra")
                && process.stored().amount(TCAspects.catalog().require("terra")) == 1, "Removing an upgrade keeps recipe, cost and author aligned immediately");

        // Save and load round-trip through NBT. The restored process must finish "c" from its
        // stored terra on its first pass, without drawing again.
        CompoundTag saved = new CompoundTag();
        process.save(saved);
        ThaumatoriumProcess restored = new ThaumatoriumProcess();
        restored.load(saved);
        host.drawn.clear();
        for (int i = 0; i < 5; i++) restored.tick(host);
        test.m_246336_(restored.stored().isEmpty() && host.drawn.isEmpty(), "Reload uses already paid essentia without drawing twice");
        test.m_246336_(host.author.equals("C"), "Surviving recipe retains its actual author");
        test.m_177412_();
    }

    /**
     * A recipe id is reloaded with a different cost between passes, and the test checks that the
     * stored old cost is not spent on it.
     */
    @GameTest(template = "wand_test_empty")
    public static void recipeReloadCannotSpendObsoleteCosts(GameTestHelper test) {
        Host host = new Host();
        ThaumatoriumProcess process = new ThaumatoriumProcess();
        CrucibleRecipe before = recipe("reload_cost", Map.of("aer", 1));
        host.recipes.put(before.m_6423_(), before);
        host.input = new ItemStack(Items.f_42416_, 2);
        process.toggle(before, "author", host);
        for (int i = 0; i < 5; i++) process.tick(host);
        test.m_246336_(process.stored().amount(TCAspects.catalog().require("aer")) == 1,
                "The first recipe has acquired its complete old cost");

        // Same id with a new cost; put replaces the map entry, as a datapack reload would.
        CrucibleRecipe replacement = recipe("reload_cost", Map.of("ignis", 2));
        host.recipes.put(replacement.m_6423_(), replacement);
        for (int i = 0; i < 5; i++) process.tick(host);
        // The old aer unit does not count toward the new cost. One ignis is drawn and the catalyst
        // count is still 2.
        test.m_246336_(host.completed == 0 && host.input.m_41613_() == 2
                        && process.stored().amount(TCAspects.catalog().require("ignis")) == 1,
                "Replacing a recipe must invalidate old costs before the next processing pass");
        // Two more passes: one draws the second ignis, the next completes and empties the store,
        // including the leftover aer.
        for (int i = 0; i < 10; i++) process.tick(host);
        test.m_246336_(host.completed == 1 && host.input.m_41613_() == 1 && process.stored().isEmpty(),
                "Only the full replacement cost allows completion; old surplus follows the legacy clear rule");

        // With no recipes at all, a single tick must drop the selection and the suction.
        host.recipes.clear();
        process.tick(host);
        test.m_246336_(process.selected().isEmpty() && process.suction() == null,
                "Removed datapack recipes must clear selection and suction");
        test.m_177412_();
    }

    /**
     * Builds the machine with a wand, then checks the shared slot, the upgrade limit and the drops
     * on teardown.
     */
    @GameTest(template = "wand_test_empty")
    public static void wandBuildSharedInventoryAndSingleDropOnDismantle(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos lower = test.m_177449_(new BlockPos(3, 2, 3));
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "FixturePlayer"));
        // Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE, so the fixture blocks are placed
        // without neighbour reactions to each other.
        level.m_7731_(lower.m_7495_(), TCArcane.CRUCIBLE.get().m_49966_(), 18);
        level.m_7731_(lower, TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 18);
        level.m_7731_(lower.m_7494_(), TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 18);
        // The player must know THAUMATORIUM research before the wand will form the machine.
        KnowledgeSavedData.get(level.m_7654_()).update(player.m_20148_(), player.m_217043_()::m_188503_,
                k -> k.rememberResearch("THAUMATORIUM"));

        ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        // The click targets the upper construct from the east, which the test expects to become
        // the controller's facing.
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(lower.m_7494_()), Direction.EAST, lower.m_7494_(), false));
        test.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, context).m_19077_(),
                "Clicking the upper construct must form the machine");
        ThaumatoriumBlockEntity core = (ThaumatoriumBlockEntity) level.m_7702_(lower);
        ThaumatoriumBlockEntity top = (ThaumatoriumBlockEntity) level.m_7702_(lower.m_7494_());
        test.m_246336_(top.controller() == core && core.facing() == Direction.EAST,
                "Both halves must resolve the same oriented controller");
        // The wand's remaining ignis and aqua vis are checked against fixed figures after
        // formation.
        test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("ignis")) == 8500
                        && TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("aqua")) == 7000,
                "Formation charges the original fire and water costs");

        // Items inserted through the upper half's top face must land in the lower core's slot 0,
        // and the whole stack of 7 must be accepted.
        IItemHandler upperInventory = top.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP)
                .orElseThrow(IllegalStateException::new);
        test.m_246336_(upperInventory.insertItem(0, new ItemStack(Items.f_42416_, 7), false).m_41619_()
                        && core.m_8020_(0).m_41613_() == 7,
                "Automation through the upper half must fill the lower shared slot");
        // Flag 3 notifies neighbours, so the matrix on the side opposite the east facing can raise
        // the limit from 1 to 3 without a tick.
        level.m_7731_(lower.m_122024_(), TCArcane.MNEMONIC_MATRIX.get().m_49966_()
                .m_61124_(MnemonicMatrixBlock.FACING, Direction.EAST), 3);
        test.m_246336_(core.process().limit() == 3, "A rear mnemonic matrix adds two immediately available selections");

        // Breaking the upper half without its own drop must revert the lower block and spill the
        // catalysts.
        level.m_46961_(lower.m_7494_(), false);
        test.m_246336_(level.m_8055_(lower).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get()),
                "Missing upper half restores the lower construct");
        // Adds up the iron ingots from every item entity within two blocks of the core; a double
        // drop would give 14.
        int dropped = level.m_45976_(ItemEntity.class, new AABB(lower).m_82400_(2))
                .stream().map(ItemEntity::m_32055_).filter(stack -> stack.m_150930_(Items.f_42416_))
                .mapToInt(ItemStack::m_41613_).sum();
        test.m_246336_(dropped == 7, "Dismantling both linked halves must drop the seven catalysts exactly once");
        test.m_177412_();
    }

    /**
     * Uses the real datapack thaumium recipe, a heated crucible, an alembic above and a chest to
     * the east.
     */
    @GameTest(template = "wand_test_empty")
    public static void upperInletWaitsForChestSpaceThenProducesThaumium(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos lower = test.m_177449_(new BlockPos(3, 2, 3));
        // The nitor sits two blocks below the core, under the crucible.
        level.m_7731_(lower.m_6625_(2), TCArcane.NITOR.get().m_49966_(), 18);
        level.m_7731_(lower.m_7495_(), TCArcane.CRUCIBLE.get().m_49966_(), 18);
        BlockState state = TCArcane.THAUMATORIUM.get().m_49966_()
                .m_61124_(ThaumatoriumBlock.FACING, Direction.EAST);
        // Both halves are placed directly, with the same facing, instead of being formed with a
        // wand.
        level.m_7731_(lower, state, 18);
        level.m_7731_(lower.m_7494_(), state.m_61124_(ThaumatoriumBlock.UPPER, true), 18);
        ThaumatoriumBlockEntity core = (ThaumatoriumBlockEntity) level.m_7702_(lower);

        level.m_7731_(lower.m_122029_(), Blocks.f_50087_.m_49966_(), 18);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(lower.m_122029_());
        // Fills every chest slot with a full stack so no output can fit.
        for (int slot = 0; slot < chest.m_6643_(); slot++) chest.m_6836_(slot, new ItemStack(Items.f_41905_, 64));
        BlockPos source = lower.m_7494_().m_122012_();
        level.m_7731_(source, TCArcane.ALEMBIC.get().m_49966_(), 18);
        AlembicBlockEntity alembic = (AlembicBlockEntity) level.m_7702_(source);
        alembic.addToContainer(TCAspects.catalog().require("praecantatio"), 4);
        core.m_6836_(0, new ItemStack(Items.f_42416_, 2));
        CrucibleRecipe recipe = core.recipe(new ResourceLocation("thaumcraft", "crucible/thaumium")).orElseThrow();
        // The core itself serves as the Host here, so draws, catalyst use and output go through
        // real block entities.
        test.m_246336_(core.process().toggle(recipe, "", core), "The real datapack recipe must be selectable");

        // With the chest full, one pass must neither drain the alembic nor consume a catalyst.
        for (int i = 0; i < 5; i++) core.tick();
        test.m_246336_(alembic.amount() == 4 && core.m_8020_(0).m_41613_() == 2,
                "Full output storage pauses both source drain and catalyst use");
        chest.m_6836_(0, ItemStack.f_41583_);
        // Twenty-five ticks are five passes: four draw the four praecantatio units, and one crafts
        // into the freed chest slot.
        for (int i = 0; i < 25; i++) core.tick();
        test.m_246336_(alembic.amount() == 0 && core.m_8020_(0).m_41613_() == 1
                        && chest.m_8020_(0).m_150930_(TCItems.material(MaterialType.THAUMIUM))
                        && chest.m_8020_(0).m_41613_() == 1,
                "Upper-half source intake must produce one real thaumium ingot in the forward chest");
        test.m_177412_();
    }

    /**
     * Builds a crucible recipe from JSON with an iron catalyst, a gold result and the given aspect
     * costs. Map.of has no fixed iteration order, so draw order in the tests must come from the
     * process, not from this map.
     */
    private static CrucibleRecipe recipe(String id, Map<String, Integer> costs) {
        JsonObject json = new JsonObject();
        json.addProperty("research", "THAUMATORIUM");
        JsonObject input = new JsonObject();
        input.addProperty("item", "minecraft:iron_ingot");
        json.add("catalyst", input);
        JsonObject output = new JsonObject();
        output.addProperty("item", "minecraft:gold_ingot");
        json.add("result", output);
        JsonObject aspects = new JsonObject();
        costs.forEach(aspects::addProperty);
        json.add("aspects", aspects);
        return new CrucibleRecipe.Serializer().m_6729_(new ResourceLocation("thaumcraft", id), json);
    }

    /**
     * In-memory machine. draw always supplies one unit and records the aspect, heat is always on,
     * and complete only counts the call and keeps the last author.
     */
    private static class Host implements ThaumatoriumProcess.Host {
        /**
         * Insertion-ordered lookup, so replacing a value under an existing id keeps its place.
         */
        final LinkedHashMap<ResourceLocation, CrucibleRecipe> recipes = new LinkedHashMap<>();
        final ArrayList<String> drawn = new ArrayList<>();
        ItemStack input = ItemStack.f_41583_;
        int limit = 1;
        int completed;
        boolean power;
        boolean outputFits = true;
        String author = "";
        @Override public Optional<CrucibleRecipe> recipe(ResourceLocation id) { return Optional.ofNullable(recipes.get(id)); }
        @Override public ItemStack input() { return input; }
        /**
         * Each completion removes one catalyst from whatever stack the test assigned.
         */
        @Override public void consumeInput() { input.m_41774_(1); }
        @Override public boolean heated() { return true; }
        @Override public boolean powered() { return power; }
        @Override public int recipeLimit() { return limit; }
        @Override public boolean outputFits(CrucibleRecipe recipe) { return outputFits; }
        @Override public int draw(Aspect aspect) { drawn.add(aspect.tag()); return 1; }
        @Override public void complete(CrucibleRecipe recipe, String author) {
            completed++;
            this.author = author;
        }
        @Override public void changed() {}
    }
}
