/*
 * Decides, from block tags, block classes and block-state properties, whether a crop can be
 * harvested by using it, whether it is ripe, and whether an item can be planted. mature first
 * rules out stems and blocks tagged as growth stages, then tries special cases in a fixed order
 * before it scans properties for an "age" integer or a ripeness boolean. pick performs the harvest
 * by making the registry context's fake player use the block with an empty main hand, then puts
 * back whatever that hand held.
 */
package vellenix.content;

import java.util.Collections;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.util.FakePlayer;

import thaumcraft.api.golems.GolemCropRegistry;

public class ModernCropHarvest
{
	/**
	 * Blocks in this tag are harvested by using them instead of breaking them.
	 */
	public static final TagKey<Block> PICK=BlockTags.create(ResourceLocation.parse("thaumcraft:golem_harvest_by_use"));
	/**
	 * Blocks in this tag count as ripe one age step before their top age.
	 */
	private static final TagKey<Block> EARLY_PICK=BlockTags.create(ResourceLocation.parse("thaumcraft:golem_harvest_before_max_age"));
/**
 * Blocks in this tag are never ripe, but plantable still accepts their items as plantable.
 */
public static final TagKey<Block> GROWTH_STAGE=BlockTags.create(ResourceLocation.parse("thaumcraft:golem_non_harvestable_growth_stages"));
	public static boolean pickedByUse(BlockState state)
	{
		// Sweet berry bushes and any state that has this boolean property count as use-harvested
		// even when untagged.
		return state.m_204336_(PICK)||
			state.m_60734_() instanceof SweetBerryBushBlock||
			state.m_61138_(BlockStateProperties.f_155977_);
	}

	public static boolean mature(BlockState state)
	{
		// Stems and tagged growth stages return false before any age is read.
		if(state.m_204336_(GROWTH_STAGE)||
			state.m_60734_() instanceof StemBlock||
			state.m_60734_() instanceof AttachedStemBlock)
			return false;
		// Berry bushes are ripe from age 2 upward.
		if(state.m_60734_() instanceof SweetBerryBushBlock&&
			state.m_61138_(SweetBerryBushBlock.f_57244_))
			return state.m_61143_(SweetBerryBushBlock.f_57244_)>=2;
		if(state.m_61138_(BlockStateProperties.f_155977_))
			return state.m_61143_(BlockStateProperties.f_155977_);
		// Vanilla-style crops use the crop block's own check and skip the property scan below.
		if(state.m_60734_() instanceof CropBlock crop)
			return crop.m_52307_(state);
		// Anything left that is neither in this block tag nor use-harvested is never ripe.
		if(!state.m_204336_(BlockTags.f_13073_)&&!pickedByUse(state))
			return false;

		// The first matching property decides the answer. An "age" integer with values 0–3 has a
		// top stage of 3; with EARLY_PICK, age 2 also passes.
		for(Property<?> property:state.m_61147_())
			if(property instanceof IntegerProperty age&&
				age.m_61708_().equals("age"))
			{
				int lastStage=Collections.max(age.m_6908_());
				return state.m_61143_(age)>=lastStage-
					(state.m_204336_(EARLY_PICK)?1:0);
			}
			else if(state.m_204336_(PICK)&&property instanceof BooleanProperty ripe&&
				(ripe.m_61708_().equals("mature")||
				(ripe.m_61708_().startsWith("has_")&&
				ripe.m_61708_().endsWith("berries"))))
				return state.m_61143_(ripe);
		// With no deciding property, use-harvested tagged blocks count as ripe and all others do
		// not.
		return state.m_204336_(PICK);
	}

	public static boolean plantable(ItemStack stack)
	{
		// The seeds tag is checked first; block items are then judged by the block they place.
		if(stack.m_204117_(Tags.Items.SEEDS))
			return true;
		if(stack.m_41720_() instanceof BlockItem item)
		{
			Block block=item.m_40614_();
			BlockState state=block.m_49966_();
			return block instanceof CropBlock||
				state.m_204336_(BlockTags.f_13073_)||
				state.m_204336_(GROWTH_STAGE)||
				block instanceof SugarCaneBlock||
				block instanceof CactusBlock||
				block instanceof NetherWartBlock;
		}
		return stack.m_41720_() instanceof IPlantable;
	}

	/**
	 * Returns false without any interaction when the context disallows the position.
	 */
	public static boolean pick(GolemCropRegistry.Context context)
	{
		if(!context.allowed(context.pos()))
			return false;
		FakePlayer player=context.player();
		ItemStack previous=player.m_21205_();
		// The main hand is emptied so the use is made bare-handed; finally puts the previous stack
		// back even if the use throws.
		player.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_);
		try
		{
			// The hit is aimed at the block's centre from the top face, and the boolean the
			// interaction result reports is returned.
			return context.original().m_60664_(context.level(),player,InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.m_82512_(context.pos()),Direction.UP,context.pos(),false)).m_19077_();
		}
		finally
		{
			player.m_21008_(InteractionHand.MAIN_HAND,previous);
		}
	}
}
