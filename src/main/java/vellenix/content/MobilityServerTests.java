/*
 * Exercises the hover-flight, fuel, boots, girdle and outer-lands movement features inside a live
 * server level. Each test builds its own MobilityPlayer and real item stacks, then drives
 * behaviour through the same entry points the game uses: Forge event-bus posts, item and curio
 * tick calls, menu clicks, and recipe matching. State lives on the stacks' tags ("charge",
 * "hover") and on the player's abilities, so step order within a test matters: fuel is spent by
 * earlier ticks before later checks read it. Every test finishes through pass, after all of its
 * checks.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * The two annotations make the template names stand as written, so "wand_test_empty" is looked up
 * without a class prefix.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class MobilityServerTests
{
	/**
	 * Fake player whose two forwarding methods give tests outside the class access to superclass
	 * methods.
	 */
	private static class MobilityPlayer extends FakePlayer
	{
		MobilityPlayer(ServerLevel level)
		{
			// A random UUID gives each test player a fresh profile, so players created in the same
			// level share no identity.
			super(level,new GameProfile(UUID.randomUUID(),"MobilityTest"));
		}

		float airAcceleration()
		{
			// Read twice per case by the traveller test, once without boots and once with them, to
			// show the boots leave this value unchanged.
			return super.m_274460_();
		}

		void updateWater()
		{
			// Called after water is placed so that the immersion check that follows sees the new
			// block.
			super.m_20073_();
		}
	}

	/**
	 * Builds a filled jar holding the given number of ENERGY aspect points, which HoverFuel counts
	 * as fuel.
	 */
	private static ItemStack jar(int fuel)
	{
		ItemStack jar=new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
		TCItems.FILLED_ESSENTIA_JAR.get().setStoredAspects(jar,new AspectAmounts().add(TCAspects.get(LegacyAspect.ENERGY),fuel));
		return jar;
	}

	/**
	 * Harness stack with a jar of the given fuel already stored through HoverFuel.setJar.
	 */
	private static ItemStack harness(int fuel)
	{
		ItemStack stack=new ItemStack(TCItems.HOVER_HARNESS.get());
		HoverFuel.setJar(stack,jar(fuel));
		return stack;
	}

	/**
	 * Posts an END-phase player tick on the global bus, so every registered tick listener runs,
	 * not just the flight handler.
	 */
	private static void tick(MobilityPlayer player)
	{
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END,player));
	}

	@GameTest(template="wand_test_empty")
	public static void hoverFuelKeepsLegacyIntervalsAndRemovableJar(GameTestHelper test)
	{
		// The whole fuel sequence runs twice: first with the harness alone (360 calls per point),
		// then with the belt (288).
		for(boolean belt:new boolean[]{false,true})
		{
			ItemStack armor=harness(2);
			ItemStack originalJar=HoverFuel.jar(armor);
			// A filter tag is put on the jar to prove that consuming its essentia keeps the jar's
			// other tag data.
			originalJar.m_41784_().m_128359_("AspectFilter","potentia");
			HoverFuel.setJar(armor,originalJar);
			int interval=belt?288:360;

			// The first 'interval' calls must each return true while fuel stays at 2; only the
			// call after them spends a point.
			for(int n=0;n<interval;n++)
				test.m_246336_(HoverFuel.expend(armor,belt),"Partial charge must not consume the jar's essentia");
			// The && chain keeps order: fuel is read as 2, one expend runs, and fuel is read again
			// as 1.
			test.m_246336_(HoverFuel.fuel(armor)==2&&HoverFuel.expend(armor,belt)&&
				HoverFuel.fuel(armor)==1,"Threshold tick consumes exactly one point");
			// Return values are ignored here; this run spends the second point, so the next call
			// must report no fuel left.
			for(int n=0;n<interval;n++)
				HoverFuel.expend(armor,belt);
			test.m_246336_(!HoverFuel.expend(armor,belt)&&HoverFuel.fuel(armor)==0,
				"Last point stops flight immediately");
			ItemStack empty=HoverFuel.jar(armor);
			test.m_246336_(empty.m_150930_(TCItems.FILLED_ESSENTIA_JAR.get())&&
				empty.m_41783_().m_128461_("AspectFilter").equals("potentia"),"Empty jar and its filter survive consumption");

			// Writes the harness to a new tag and reads it back, checking that the empty jar and a
			// zero charge survive.
			ItemStack restored=ItemStack.m_41712_(armor.m_41739_(new CompoundTag()));
			test.m_246336_(!HoverFuel.jar(restored).m_41619_()&&
				restored.m_41783_().m_128448_("charge")==0,"NBT round trip retains empty jar and charge");
		}

		// One fuel point and a charge of 140, set by hand, stand for a partly used counter.
		ItemStack armor=harness(1);
		armor.m_41784_().m_128376_("charge",(short)140);
		// Swaps in an 8-point jar; the check expects charge to stay at 140 rather than drop back
		// to zero.
		HoverFuel.setJar(armor,jar(8));
		test.m_246336_(armor.m_41783_().m_128448_("charge")==140&&!HoverFuel.accepts(new ItemStack(Items.f_42413_)),
			"Replacing fuel does not reset the harness counter or accept arbitrary energy items");
		pass(test,"fuel-intervals");
	}

	/**
	 * Harness held in the main hand with 5 fuel; the menu is opened on that hand, so its jar slot
	 * edits the held stack directly.
	 */
	@GameTest(template="wand_test_empty")
	public static void hoverMenuWritesThroughAndLocksItsHost(GameTestHelper test)
	{
		MobilityPlayer player=new MobilityPlayer(test.m_177100_());
		ItemStack armor=harness(5);
		player.m_21008_(InteractionHand.MAIN_HAND,armor);
		HoverHarnessMenu menu=new HoverHarnessMenu(1,player.m_150109_(),InteractionHand.MAIN_HAND);
		// Slot 0 is the jar slot: one pickup moves the jar to the carried stack and empties it on
		// the harness at once.
		menu.m_150399_(0,0,ClickType.PICKUP,player);
		test.m_246336_(HoverFuel.jar(armor).m_41619_()&&HoverFuel.jarFuel(menu.m_142621_())==5,
			"Taking a jar removes it from the actual item before close");
		menu.m_150399_(0,0,ClickType.PICKUP,player);
		test.m_246336_(HoverFuel.fuel(armor)==5&&menu.m_142621_().m_41619_(),"Putting the jar back saves immediately");
		// The thrown slot is 28 offset by an inventory field; the check expects it to be the host
		// harness and the throw to be refused.
		menu.m_150399_(28+player.m_150109_().f_35977_,0,ClickType.THROW,player);
		test.m_246336_(player.m_21205_()==armor,"Host cannot be thrown while its menu is open");
		// With the host gone from the hand, a pickup followed by closing must not produce a jar,
		// and the menu must report itself invalid.
		player.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_);
		menu.m_150399_(0,0,ClickType.PICKUP,player);
		menu.m_6877_(player);
		test.m_246336_(menu.m_142621_().m_41619_()&&HoverFuel.fuel(armor)==5&&!menu.m_6875_(player),
			"Detached host cannot yield a second fuel snapshot");
		pass(test,"container-ownership");
	}

	@GameTest(template="wand_test_empty")
	public static void hoverFlightValidatesEquipmentFuelAndRestoresPermissions(GameTestHelper test)
	{
		MobilityPlayer player=new MobilityPlayer(test.m_177100_());
		HoverFlight.request(player);
		// With no chest armour a request must leave the player's ability flag unset.
		test.m_246336_(!player.m_150110_().f_35935_,"Unauthorised toggle without armor is refused");
		ItemStack armor=harness(1);
		player.m_8061_(EquipmentSlot.CHEST,armor);
		HoverFlight.request(player);
		test.m_246336_(HoverFlight.active(player)&&player.m_150110_().f_35935_&&
			player.m_150110_().f_35936_,"Equipped fuel grants server-owned flight");

		player.m_6853_(false);
		// A break speed of 2 while off the ground is expected to come out as 10, a factor of five.
		PlayerEvent.BreakSpeed mining=new PlayerEvent.BreakSpeed(player,Blocks.f_50069_.m_49966_(),2f,null);
		MinecraftForge.EVENT_BUS.post(mining);
		test.m_246336_(mining.getNewSpeed()==10f,"Airborne mining compensates the vanilla penalty");

		// One real tick must zero this field and raise charge from 0 to 1.
		player.f_19789_=8f;
		tick(player);
		test.m_246336_(player.f_19789_==0f&&armor.m_41783_().m_128448_("charge")==1,
			"Actual tick listener consumes charge and cancels fall accumulation");
		// Charge set to the 360 limit: the next tick spends the harness's only fuel point, so
		// flight must end and both ability flags clear.
		armor.m_41784_().m_128376_("charge",(short)360);
		tick(player);
		test.m_246336_(!HoverFlight.active(player)&&!player.m_150110_().f_35935_&&
			!player.m_150110_().f_35936_,"Exhaustion revokes both flight and its borrowed permission");

		HoverFlight.request(player);
		test.m_246336_(!HoverFlight.active(player),"Empty jar cannot restart flight");
		// Fresh fuel restarts flight; removing the chest piece and ticking must then drop the
		// permission flag.
		HoverFuel.setJar(armor,jar(2));
		HoverFlight.request(player);
		player.m_8061_(EquipmentSlot.CHEST,ItemStack.f_41583_);
		tick(player);
		test.m_246336_(!player.m_150110_().f_35936_,"Removing armor releases flight permissions");

		// Simulates a player loaded with flight flags still set and a saved
		// "TC4HoverPreviousMayfly" of false; one tick without armour must clear both.
		MobilityPlayer restored=new MobilityPlayer(test.m_177100_());
		restored.m_150110_().f_35936_=true;
		restored.m_150110_().f_35935_=true;
		restored.getPersistentData().m_128379_("TC4HoverPreviousMayfly",false);
		tick(restored);
		test.m_246336_(!restored.m_150110_().f_35936_&&!restored.m_150110_().f_35935_,
			"Crash-loaded borrowed permission is revoked even without armor");
		pass(test,"server-flight-authority");
	}

	@GameTest(template="wand_test_empty")
	public static void mobilityMovementAndRecipesUseActualEngineHooks(GameTestHelper test)
	{
		MobilityPlayer player=new MobilityPlayer(test.m_177100_());
		ItemStack boots=new ItemStack(TCItems.TRAVELLER_BOOTS.get());
		player.m_8061_(EquipmentSlot.FEET,boots);
		player.m_6853_(false);
		// The boots' speed bonus is checked as an attribute in the FEET slot rather than as motion
		// added by code.
		player.f_20902_=1f;
		test.m_246336_(boots.m_41638_(EquipmentSlot.FEET).containsKey(Attributes.f_22279_),
			"Boots provide an equipped speed attribute");
		// Motion is zeroed first, so after the jump event the vertical part is exactly the boost,
		// expected to be 0.275.
		player.m_20256_(Vec3.f_82478_);
		MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
		test.m_246336_(Math.abs(player.m_20184_().f_82480_-0.275f)<1.0E-6d,
			"Actual jump event adds the original vertical boost");
		// Starting at .1, one armour tick leaves a negative value, so the .25 subtraction is not
		// floored at zero.
		player.f_19789_=.1f;
		TCItems.TRAVELLER_BOOTS.get().onArmorTick(boots,test.m_177100_(),player);
		test.m_246336_(player.f_19789_<0f&&boots.m_41776_()==350,
			"Boot fall reduction is not clamped and durability is 350");

		ItemStack armor=harness(2);
		test.m_246336_(armor.m_41776_()==400&&TCEnchantments.HASTE.get().m_6081_(armor)&&
			!TCItems.HOVER_HARNESS.get().allowHotbarRepair(),
			"Harness durability and enchantment interfaces match the old special armor");

		// Loads the real infusion recipe from the server's recipe manager; orElseThrow fails the
		// test if the id is missing.
		InfusionRecipe recipe=(InfusionRecipe)test.m_177100_().m_7465_()
			.m_44043_(ResourceLocation.parse("thaumcraft:infusion/traveller_boots")).orElseThrow();
		List<ItemStack> components=List.of(new ItemStack(TCItems.shard(ShardType.AIR)),
			new ItemStack(TCItems.shard(ShardType.AIR)),new ItemStack(TCItems.material(MaterialType.FABRIC)),
			new ItemStack(TCItems.material(MaterialType.FABRIC)),new ItemStack(Items.f_42402_),
			new ItemStack(Items.f_42529_));
		// The same inputs are tried with a research lookup that always answers true, then always
		// false, so only the research gate differs.
		test.m_246336_(recipe.m_5818_(new InfusionRecipe.Input(new ItemStack(Items.f_42463_),components,key->true),
			test.m_177100_()),"Former wildcard raw fish accepts pufferfish in the actual recipe");
		test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(new ItemStack(Items.f_42463_),components,key->false),
			test.m_177100_()),"Recipe still requires research");
		// Only checks that the harness and girdle recipes exist, not what they contain.
		for(String name:new String[]{"hover_harness","hover_girdle"})
			test.m_246336_(test.m_177100_().m_7465_().m_44043_(ResourceLocation.parse("thaumcraft:infusion/"+name)).isPresent(),
				"Companion infusion recipe must load");
		pass(test,"movement-and-acquisition");
	}

	@GameTest(template="wand_test_empty")
	public static void travellerMovementRespectsForwardGroundFlightAndYaw(GameTestHelper test)
	{
		MobilityPlayer player=new MobilityPlayer(test.m_177100_());
		ItemStack boots=new ItemStack(TCItems.TRAVELLER_BOOTS.get());
		int cases=0;
		// 2 yaws × 2 ground states × 2 flying states × 3 forward inputs give the 24 cases counted
		// below.
		for(float yaw:new float[]{0f,90f})
			for(boolean ground:new boolean[]{false,true})
				for(boolean flying:new boolean[]{false,true})
					for(float forward:new float[]{-1f,0f,1f})
					{
						// Boots are taken off before the reference reading so that 'vanilla' is
						// the value without them.
						player.m_8061_(EquipmentSlot.FEET,ItemStack.f_41583_);
						player.m_6853_(ground);
						player.m_150110_().f_35935_=flying;
						player.f_20902_=forward;
						player.m_146922_(yaw);
						float vanilla=player.airAcceleration();
						player.m_8061_(EquipmentSlot.FEET,boots);
						player.m_20256_(Vec3.f_82478_);
						player.f_19789_=.1f;
						TCItems.TRAVELLER_BOOTS.get().onArmorTick(boots,test.m_177100_(),player);
						test.m_246336_(player.m_20184_().equals(Vec3.f_82478_),
							"Boots leave horizontal motion to the movement attribute");
						test.m_246336_(Math.abs(player.airAcceleration()-vanilla)<1.0E-6,
							"Boots preserve the native air acceleration accessor");
						// Starting at .1, the expected result is -0.15 in every case, flying
						// included: .25 subtracted with no clamp.
						test.m_246336_(Math.abs(player.f_19789_+.15f)<1.0E-6,
							"Old fall reduction remains unconditional for positive fall distance, including ability flight");
						cases++;
					}
		test.m_246336_(cases==24,"Complete movement state matrix");
		pass(test,"traveller-24-movement-boundaries");
	}

	@GameTest(template="wand_test_empty")
	public static void waterBootsAndEquippedGirdleUseActualWorldAndSlots(GameTestHelper test)
	{
		ServerLevel level=test.m_177100_();
		// Converts a template-relative position to absolute level coordinates before placing water
		// there.
		BlockPos pos=test.m_177449_(new BlockPos(3,3,3));
		MobilityPlayer player=new MobilityPlayer(level);
		player.m_7678_(pos.m_123341_()+.5,pos.m_123342_(),pos.m_123343_()+.5,0f,0f);
		level.m_46597_(pos,Blocks.f_49990_.m_49966_());
		player.updateWater();
		test.m_246336_(player.m_20069_(),"Real water block sets engine immersion state");
		ItemStack boots=new ItemStack(TCItems.TRAVELLER_BOOTS.get());
		player.m_8061_(EquipmentSlot.FEET,boots);
		player.m_6853_(true);
		player.f_20902_=1f;
		player.m_20256_(Vec3.f_82478_);
		TCItems.TRAVELLER_BOOTS.get().onArmorTick(boots,level,player);
		test.m_246336_(player.m_20184_().equals(Vec3.f_82478_),"Water movement receives no extra impulse");

		ICuriosItemHandler curios=CuriosApi.getCuriosInventory(player).resolve().orElseThrow();
		// Curios inventory is cleared before the belt goes into slot 0 of the "belt" handler.
		curios.reset();
		ItemStack belt=new ItemStack(TCItems.HOVER_GIRDLE.get());
		curios.getStacksHandler("belt").orElseThrow().getStacks().setStackInSlot(0,belt);
		test.m_246336_(HoverFlight.girdle(player),"Actual equipped belt is detected");
		player.f_19789_=.1f;
		// Ticks the belt through its curio capability; from .1 the expected value is -0.23, so .33
		// is subtracted.
		CuriosApi.getCurio(belt).resolve().orElseThrow()
			.curioTick(new SlotContext("belt",player,0,false,true));
		test.m_246336_(Math.abs(player.f_19789_+.23f)<1.0E-6,
			"Belt capability preserves unclamped .33 fall subtraction");
		ItemStack armor=harness(2);
		// A charge of 288 is exactly the belt threshold, so one tick spends a point (2 to 1) and
		// resets charge to 0; with the 360 limit this tick would not.
		armor.m_41784_().m_128376_("charge",(short)288);
		player.m_8061_(EquipmentSlot.CHEST,armor);
		HoverFlight.request(player);
		tick(player);
		test.m_246336_(HoverFuel.fuel(armor)==1&&armor.m_41783_().m_128448_("charge")==0,
			"Real equipped belt selects the 288 threshold through actual flight tick");
		// Removing the harness and ticking releases flight; the water block is then replaced
		// before the test ends.
		player.m_8061_(EquipmentSlot.CHEST,ItemStack.f_41583_);
		tick(player);
		level.m_46597_(pos,Blocks.f_50016_.m_49966_());
		pass(test,"water-and-real-belt");
	}

	@GameTest(template="wand_test_empty")
	public static void outerLandsSuppressesHarnessAndIndependentFlightAtLegacyInterval(GameTestHelper test)
	{
		// Takes the outer-lands level from the running server; the check that follows fails if it
		// is not loaded.
		ServerLevel outer=test.m_177100_().m_7654_().m_129880_(TCEldritch.OUTER_LANDS);
		test.m_246336_(outer!=null,"Actual outer-lands dimension is loaded");
		MobilityPlayer player=new MobilityPlayer(outer);
		ItemStack armor=harness(2);
		player.m_8061_(EquipmentSlot.CHEST,armor);
		// At a tick count of 19 flight is still allowed after a real tick.
		player.f_19797_=19;
		HoverFlight.request(player);
		tick(player);
		test.m_246336_(HoverFlight.active(player)&&player.m_150110_().f_35935_,
			"Restriction waits for the twentieth tick");
		// Charge is captured so the check can show that the revoking tick at count 20 spends
		// nothing more.
		int charge=armor.m_41783_().m_128448_("charge");
		player.f_19797_=20;
		tick(player);
		test.m_246336_(!HoverFlight.active(player)&&!player.m_150110_().f_35935_&&
			!player.m_150110_().f_35936_&&armor.m_41783_().m_128445_("hover")==0&&
			armor.m_41783_().m_128448_("charge")==charge,
			"Restriction revokes borrowed flight and does not spend another fuel tick");

		// A player without armour whose permission was granted elsewhere: at count 20 only the
		// flying flag may be cleared.
		MobilityPlayer independent=new MobilityPlayer(outer);
		independent.m_150110_().f_35936_=true;
		independent.m_150110_().f_35935_=true;
		independent.f_19797_=20;
		tick(independent);
		test.m_246336_(!independent.m_150110_().f_35935_&&independent.m_150110_().f_35936_,
			"Legacy rule stops unarmored flight while preserving independently granted permission");
		// Creative and spectator players keep flying after a tick at the same count.
		independent.m_143403_(GameType.CREATIVE);
		independent.m_150110_().f_35935_=true;
		tick(independent);
		test.m_246336_(independent.m_150110_().f_35935_,"Creative flight is exempt");
		independent.m_143403_(GameType.SPECTATOR);
		tick(independent);
		test.m_246336_(independent.m_150110_().f_35935_,"Modern spectator travel remains available");
		pass(test,"outer-lands-flight-restriction");
	}

	/**
	 * Logs the case name and then finishes the test through the helper; every test calls this
	 * last.
	 */
	private static void pass(GameTestHelper test,String name)
	{
		LogUtils.getLogger().info("Mobility system test passed: {}",name);
		test.m_177412_();
	}
}
