// Stand-in for Minecraft's Item (host): an item type, its properties and its registry entry.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Item implements ItemLike {
    /** Each block's item; a BlockItem enters its block here as the item registry takes it. */
    public static final Map<Block, Item> f_41373_ = new HashMap<>(); // BY_BLOCK
    private final Holder.Reference<Item> holder = new Holder.Reference<>((ForgeRegistry<Item>) ForgeRegistries.ITEMS, this);
    private final int maxStackSize;
    private final int maxDamage;

    private final FoodProperties foodProperties;
    private final Rarity rarity;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.foodProperties = properties.foodProperties;
        this.rarity = properties.rarity;
    }

    @Override public Item m_5456_() { return this; }
    public Holder.Reference<Item> m_204114_() { return holder; } // builtInRegistryHolder
    public int m_41459_() { return maxStackSize; } // getMaxStackSize
    public int m_41462_() { return maxDamage; } // getMaxDamage
    /** getCraftingRemainingItem: what a crafting grid leaves behind of this item; no item here leaves anything. */
    public Item m_41469_() { return null; }

    /** "item.<namespace>.<path>" from the registry id. */
    public String m_5524_() { // getDescriptionId
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public String m_5671_(ItemStack stack) { return m_5524_(); } // getDescriptionId

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {} // appendHoverText
    /** An enchanted stack shows one step rarer, up to rare. */
    public Rarity m_41460_(ItemStack stack) { // getRarity
        // Unlike the game, whose enchanted check needs a non-empty Enchantments list, the key
        // alone counts here. Where the game shows an enchanted common or uncommon item as rare and
        // a rare one as epic, this stub turns common into uncommon and every other rarity, epic
        // included, into rare.
        if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("Enchantments")) return rarity;
        return rarity == Rarity.COMMON ? Rarity.UNCOMMON : Rarity.RARE;
    }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {} // inventoryTick
    public void m_7836_(ItemStack stack, Level level, Player player) {} // onCraftedBy

    public boolean m_41472_() { return foodProperties != null; } // isEdible
    public FoodProperties m_41473_() { return foodProperties; } // getFoodProperties

    /** Food starts being eaten when the player may eat it; other items do nothing on their own. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { // use
        ItemStack stack = player.m_21120_(hand);
        if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
        if (!player.m_36391_(foodProperties.m_38747_())) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * getPlayerPOVHitResult: the block outline the player looks at within reach (4.5 blocks, 5 in
     * creative, as Forge's default block reach), or a miss at the end of the reach.
     */
    protected static net.minecraft.world.phys.BlockHitResult m_41435_(Level level, Player player, net.minecraft.world.level.ClipContext.Fluid fluid) {
        // Reach is fixed here. Forge reads the player's block reach attribute, so modifiers to
        // that attribute have no effect in this stub.
        double reach = 4.5D + (player.m_150110_().f_35937_ ? 0.5D : 0.0D);
        net.minecraft.world.phys.Vec3 eye = player.m_146892_();
        return level.m_45547_(new net.minecraft.world.level.ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(reach)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }

    /** Forge's tool actions (stripping, tilling, ...): a plain item performs none. */
    public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) { return false; }

    /** Using the item on a block; plain items leave it to the item's use. */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; } // useOn
    /** Forge: runs before the clicked block reacts; anything but PASS ends the click there. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }
    /** Forge: whether a sneaking player's click still reaches the clicked block before the item. */
    public boolean doesSneakBypassUse(ItemStack stack, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, Player player) { return false; }
    /** interactLivingEntity: the item used on a living entity that did not take the click itself. */
    public InteractionResult m_6880_(ItemStack stack, net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    /** How long the item is used before it finishes: food 32 ticks, other items 0. */
    public int m_8105_(ItemStack stack) { return m_41472_() ? 32 : 0; } // getUseDuration
    public UseAnim m_6164_(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; } // getUseAnimation
    /** Each tick of use, with the ticks left; the base does nothing. */
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remaining) {} // onUseTick
    /** Use stopped before it finished; the base does nothing. */
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int remaining) {} // releaseUsing

    /** Use finished: the host calls this name, which reaches an override of either name. */
    public ItemStack m_7968_() { return new ItemStack(this); } // getDefaultInstance

    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) { return finishUsingItem(stack, level, living); } // finishUsingItem
    /** Food is eaten; other items are left as they are. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity living) { return m_41472_() ? living.m_5584_(level, stack) : stack; }

    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; } // isValidRepairItem

    /** The modifiers the item gives while in the slot; a plain item gives none. */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); } // getDefaultAttributeModifiers

    /** Forge's per-stack durability; the item's own by default. */
    public int getMaxDamage(ItemStack stack) { return m_41462_(); }
    /** Forge's hook, each tick the item is worn in an armour slot; the base does nothing. */
    public void onArmorTick(ItemStack stack, Level level, Player player) {}
    /** Forge's hook for client-side item extensions; only a client calls it. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private FoodProperties foodProperties;
        private Rarity rarity = Rarity.COMMON;

        public Properties m_41489_(FoodProperties food) { // food
            foodProperties = food;
            return this;
        }

        public Properties food(FoodProperties food) { return m_41489_(food); }

        public Properties m_41497_(Rarity value) { // rarity
            rarity = value;
            return this;
        }

        /** durability: a wearing item stacks to one, as in the game. */
        public Properties m_41503_(int durability) {
            maxDamage = durability;
            maxStackSize = 1;
            return this;
        }

        public Properties m_41487_(int size) { // stacksTo
            // Unlike the game, which throws when a durability is already set, a stack size can be
            // set after a durability here.
            maxStackSize = size;
            return this;
        }
    }
}
