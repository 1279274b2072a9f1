// Stand-in for Minecraft's ItemStack (host): an item, a count and an optional tag.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0); // EMPTY
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; } // isEmpty
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; } // getItem
    /** Forge: the food the stack is for the entity eating it; null for what cannot be eaten. */
    public net.minecraft.world.food.FoodProperties getFoodProperties(net.minecraft.world.entity.LivingEntity entity) { return m_41720_().m_41473_(); }
    public int m_41613_() { return m_41619_() ? 0 : count; } // getCount
    public void m_41764_(int count) { this.count = count; } // setCount
    public void m_41774_(int amount) { count -= amount; } // shrink
    /** Forge: whether the stack leaves an item behind when used up, as a bucket of a used lava bucket. */
    public boolean hasCraftingRemainingItem() { return m_41720_().m_41469_() != null; }
    public ItemStack getCraftingRemainingItem() { return hasCraftingRemainingItem() ? new ItemStack(m_41720_().m_41469_()) : f_41583_; }

    public boolean m_150930_(Item other) { return m_41720_() == other; } // is
    /** Forge: whether the stack's item can do the tool action. */
    public boolean canPerformAction(net.minecraftforge.common.ToolAction action) { return m_41720_().canPerformAction(this, action); }
    public boolean m_204117_(TagKey<Item> tag) { return m_41720_().m_204114_().m_203656_(tag); } // is

    public CompoundTag m_41783_() { return tag; } // getTag
    /** The custom name (display.Name, text JSON) when the stack has a readable one, else the item's translated name. */
    public Component m_41786_() { // getHoverName
        if (m_41788_()) {
            try {
                // The game also removes an unparsable display.Name from the tag and catches any
                // exception. This stub keeps the name and catches only runtime exceptions.
                Component name = Component.Serializer.m_130691_(com.google.gson.JsonParser.parseString(tag.m_128469_("display").m_128461_("Name")));
                if (name != null) return name;
            } catch (RuntimeException unreadable) {
                // As the game does, an unreadable custom name falls back to the item's own name.
            }
        }
        return Component.m_237115_(m_41720_().m_5671_(this));
    }
    /** hasCustomHoverName: the tag names the stack under display.Name. */
    public boolean m_41788_() { return tag != null && tag.m_128469_("display").m_128425_("Name", Tag.TAG_STRING); }
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); } // hasTag

    /** Wear is kept in the tag under "Damage", as in the game; only items with a durability wear. */
    public int m_41776_() { return m_41720_().getMaxDamage(this); } // getMaxDamage
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); } // getDamageValue
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); } // setDamageValue
    /**
     * Unlike the game, which first asks whether the stack is damageable, an Unbreakable stack
     * whose Damage is above zero counts as damaged here.
     */
    public boolean m_41768_() { return m_41776_() > 0 && m_41773_() > 0; } // isDamaged

    // Official names some of the mod's files use; each forwards to the member above.
    public static final ItemStack EMPTY = f_41583_;
    public boolean isEmpty() { return m_41619_(); }
    public Item getItem() { return m_41720_(); }
    public boolean is(Item other) { return m_150930_(other); }
    public CompoundTag getTag() { return m_41783_(); }
    public boolean isDamaged() { return m_41768_(); }
    public int getDamageValue() { return m_41773_(); }
    public void setDamageValue(int damage) { m_41721_(damage); }
    public int getCount() { return m_41613_(); }
    public int getMaxStackSize() { return m_41741_(); }
    public void shrink(int amount) { m_41774_(amount); }
    public void grow(int amount) { m_41764_(count + amount); }
    public ItemStack copy() { return m_41777_(); }
    public ItemStack copyWithCount(int count) { return m_255036_(count); }
    public static boolean isSameItemSameTags(ItemStack first, ItemStack second) { return m_150942_(first, second); }
    /** Forge: the level of the enchantment in the stack's Enchantments list; 0 when it has none. */
    public int getEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantment enchantment) {
        return net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(this).getOrDefault(enchantment, 0);
    }
    /** inventoryTick: the item's own tick while the stack sits in an entity's inventory slot. */
    public void m_41666_(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        if (!m_41619_()) m_41720_().m_6883_(this, level, entity, slot, selected);
    }
    public boolean hasTag() { return m_41782_(); }
    public CompoundTag getOrCreateTag() { return m_41784_(); }
    public CompoundTag save(CompoundTag out) { return m_41739_(out); }
    public static ItemStack of(CompoundTag saved) { return m_41712_(saved); }

    public CompoundTag m_41784_() { // getOrCreateTag
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) { this.tag = tag; } // setTag

    public void m_41749_(String key) { // removeTagKey
        if (tag == null) return;
        tag.m_128473_(key);
        if (tag.m_128456_()) tag = null;
    }

    /** The compound under the key in the stack's tag, or null when there is none. */
    public CompoundTag m_41737_(String key) { // getTagElement
        return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null;
    }

    /** The compound under the key, put into the tag first when it is missing. */
    public CompoundTag m_41698_(String key) { // getOrCreateTagElement
        if (m_41784_().m_128425_(key, Tag.TAG_COMPOUND)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        tag.m_128365_(key, element);
        return element;
    }

    /** useOn: the item's use on the clicked block. */
    public net.minecraft.world.InteractionResult m_41661_(net.minecraft.world.item.context.UseOnContext context) { return m_41720_().m_6225_(context); }

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_255036_(int count) { // copyWithCount
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.m_41764_(count);
        return copy;
    }

    /** Writes {id, Count, tag}; the tag is a copy. */
    public CompoundTag m_41739_(CompoundTag out) { // save
        // An unregistered item is saved with the id text null here, where the game writes
        // minecraft:air.
        out.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_())));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** Reads what save wrote; an unknown or missing id gives EMPTY. The tag is a copy. */
    public static ItemStack m_41712_(CompoundTag saved) { // of
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128425_("tag", Tag.TAG_COMPOUND)) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    public int m_41741_() { return m_41720_().m_41459_(); } // getMaxStackSize
    /** isStackable: more than one fits in a stack, and the stack is not a worn damageable one. */
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }
    public void m_41769_(int amount) { grow(amount); } // grow

    /** isDamageableItem: the item wears down, unless the stack is marked unbreakable. */
    public boolean m_41763_() { return !m_41619_() && m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }

    /** onCraftedBy: the item hears it was crafted by the player (the crafting statistic is not kept here). */
    public void m_41678_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, int amount) { m_41720_().m_7836_(this, level, player); }

    /** Same item and tag, whatever the counts. */
    public static boolean m_150942_(ItemStack first, ItemStack second) { // isSameItemSameTags
        return first.m_41720_() == second.m_41720_() && java.util.Objects.equals(first.tag, second.tag);
    }

    public static boolean matches(ItemStack first, ItemStack second) { return m_41728_(first, second); }

    /** split: takes up to amount off this stack into a new one of the same item and tag. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack split = m_255036_(taken);
        m_41774_(taken);
        return split;
    }

    /** Same item, count and tag; any two empty stacks match. */
    public static boolean m_41728_(ItemStack first, ItemStack second) { // matches
        if (first.m_41619_() || second.m_41619_()) return first.m_41619_() && second.m_41619_();
        return first.m_41720_() == second.m_41720_() && first.m_41613_() == second.m_41613_()
                && java.util.Objects.equals(first.tag, second.tag);
    }

    /** Appends {id, lvl} to the Enchantments list. */
    public void m_41663_(Enchantment enchantment, int level) { // enchant
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(enchantment)));
        entry.m_128376_("lvl", (short) level);
        CompoundTag root = m_41784_();
        if (!root.m_128425_("Enchantments", Tag.TAG_LIST)) root.m_128365_("Enchantments", new ListTag());
        root.m_128437_("Enchantments", Tag.TAG_COMPOUND).add(entry);
    }

    /** The item's modifiers for the slot, as Forge's ItemAttributeModifierEvent's listeners leave them. */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { // getAttributeModifiers
        // Unlike Forge, modifiers stored in the stack's own AttributeModifiers tag are not read;
        // only the item's defaults reach the event.
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, m_41720_().m_7167_(slot));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
