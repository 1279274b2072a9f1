// Stand-in for Minecraft's Ingredient (host): what one recipe slot accepts, as the stacks that fit it.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Ingredient implements Predicate<ItemStack> {
    private final ItemStack[] items;
    /** Item tags the slot also accepts, read when asked, so tags bound after loading count. */
    private final List<TagKey<Item>> tags;

    private Ingredient(ItemStack[] items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    /** No items gives the empty ingredient, a blank cell of a shaped grid. */
    public static Ingredient m_43929_(ItemLike... items) { // of
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).filter(stack -> !stack.m_41619_()).toArray(ItemStack[]::new), List.of());
    }

    /** A copy, so a caller cannot change what the slot accepts; tag members follow the listed items. */
    public ItemStack[] m_43908_() { // getItems
        List<ItemStack> all = new ArrayList<>();
        for (ItemStack item : items) all.add(item.m_41777_());
        for (TagKey<Item> tag : tags)
            for (Item item : ForgeRegistries.ITEMS.getValues())
                if (((ForgeRegistry<Item>) ForgeRegistries.ITEMS).tagContains(tag, item)) all.add(new ItemStack(item));
        return all.toArray(ItemStack[]::new);
    }

    /** The empty ingredient takes only an empty slot; any other takes a stack of one of its items, whatever its tag. */
    @Override public boolean test(ItemStack stack) {
        // A null stack passes the empty ingredient here, while the game's test returns false for
        // null before anything else.
        if (items.length == 0 && tags.isEmpty()) return stack == null || stack.m_41619_();
        if (stack == null || stack.m_41619_()) return false;
        for (ItemStack item : items) if (item.m_41720_() == stack.m_41720_()) return true;
        for (TagKey<Item> tag : tags) if (stack.m_204117_(tag)) return true;
        return false;
    }

    /** Host side, for recipe sync: the accepted items as ids (tags resolved now). */
    public void toNetwork(FriendlyByteBuf buffer) {
        ItemStack[] accepted = m_43908_();
        // Sends a count and item ids only, so the counts and tags of the stacks are lost in
        // transit; the game's ingredient writes whole stacks.
        buffer.m_130130_(accepted.length);
        for (ItemStack stack : accepted) buffer.m_130085_(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /** Host side: what toNetwork wrote. */
    public static Ingredient fromNetwork(FriendlyByteBuf buffer) {
        ItemStack[] accepted = new ItemStack[buffer.m_130242_()];
        for (int i = 0; i < accepted.length; i++) accepted[i] = new ItemStack(ForgeRegistries.ITEMS.getValue(buffer.m_130281_()));
        return new Ingredient(accepted, List.of());
    }

    /** fromJson: {"item": id}, {"tag": id} or an array of them. */
    public static Ingredient m_43917_(JsonElement json) {
        // Forge reads a "type" key to pick a custom ingredient, such as its NBT one; here "type"
        // is never looked at, so such an entry is read as its plain item or tag.
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        List<ItemStack> listed = new ArrayList<>();
        List<TagKey<Item>> tagged = new ArrayList<>();
        if (json.isJsonArray()) {
            if (json.getAsJsonArray().isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement value : json.getAsJsonArray()) value(value, listed, tagged);
        } else {
            value(json, listed, tagged);
        }
        return new Ingredient(listed.toArray(ItemStack[]::new), List.copyOf(tagged));
    }

    private static void value(JsonElement json, List<ItemStack> listed, List<TagKey<Item>> tagged) {
        if (!json.isJsonObject()) throw new JsonSyntaxException("Expected item to be object or array of objects");
        JsonObject object = json.getAsJsonObject();
        if (object.has("item") && object.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (object.has("item")) {
            String id = GsonHelper.m_13906_(object, "item");
            ResourceLocation location = ResourceLocation.m_135820_(id);
            Item item = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
            if (item == null || item == Items.f_41852_) throw new JsonSyntaxException("Unknown item '" + id + "'");
            listed.add(new ItemStack(item));
        } else if (object.has("tag")) {
            tagged.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(GsonHelper.m_13906_(object, "tag"))));
        } else {
            throw new JsonParseException("An ingredient entry needs either a tag or an item");
        }
    }
}
