/*
 * Generates the item tag data at data-generation time. The constructor keys each item by its Forge
 * registry key under the "thaumcraft" namespace, and one override fills every tag in a single
 * pass. Mod items go into vanilla tags, shared forge: tags and curios: slot tags. Parent tags such
 * as forge:clusters are built from child tag references rather than from the items themselves.
 * Repairable items are found by walking the live item registry, so only items registered when the
 * provider runs are picked up.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.ClusterType;
import vellenix.content.ElementalRingType;
import vellenix.content.LegacyOreBlock;
import vellenix.content.LegacyRepairEnchantment;
import vellenix.content.MagicalWood;
import vellenix.content.MaterialType;
import vellenix.content.MundaneBaubleType;
import vellenix.content.NuggetType;
import vellenix.content.RepairableItem;
import vellenix.content.RunicBaubleType;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;

public class LegacyItemTagProvider extends IntrinsicHolderTagsProvider<Item> {
  public LegacyItemTagProvider(PackOutput output,
      CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper helper) {
    // The key function calls orElseThrow, so an item with no registry key fails generation instead
    // of being silently left out.
    super(output, Registries.f_256913_, lookup,
        item -> ForgeRegistries.ITEMS.getResourceKey(item).orElseThrow(), "thaumcraft", helper);
  }
  /**
   * The lookup argument is ignored: every entry comes from static registry holders or from
   * ForgeRegistries.ITEMS.
   */
  @Override protected void m_6577_(HolderLookup.Provider ignored) {
    TCItems.PRIMAL_ARROWS.forEach(arrow -> m_206424_(ItemTags.f_13161_).m_255245_(arrow.get()));
    m_206424_(ItemTags.f_271207_).m_255245_(TCItems.ELEMENTAL_AXE.get());
    // Both builders are fetched once before the registry loop so that every match is appended to
    // the same two tags. The hotbar check is nested, so an item can enter HOTBAR only if it is
    // also a RepairableItem.
    var repairable = m_206424_(LegacyRepairEnchantment.REPAIRABLE);
    var hotbar = m_206424_(LegacyRepairEnchantment.HOTBAR);
    for (var item : ForgeRegistries.ITEMS) {
      if (item instanceof RepairableItem repair) {
        repairable.m_255245_(item);
        if (repair.allowHotbarRepair()) hotbar.m_255245_(item);
      }
    }
    m_206424_(ItemTags.create(ResourceLocation.parse("forge:storage_blocks"))).m_255245_(
        TCArcane.THAUMIUM_BLOCK.get().m_5456_());
    // Aspect indexes 0 to 7 each give a stone ore and a deepslate ore. Each block's item goes into
    // its per-aspect tag from LegacyOreBlock.tag and also into forge:ores, which gives 16
    // additions in total.
    for (int aspect = 0; aspect < 8; aspect++) {
      for (var ore : List.of(TCArcane.ore(aspect), TCArcane.deepslateOre(aspect))) {
        Item item = ore.m_5456_();
        m_206424_(ItemTags.create(ResourceLocation.parse(LegacyOreBlock.tag(aspect)))).m_255245_(item);
        m_206424_(ItemTags.create(ResourceLocation.parse("forge:ores"))).m_255245_(item);
      }
    }
    // Candle indexes 0 to 15 all share the single tallow_candles tag.
    for (int i = 0; i < 16; i++) {
      m_206424_(ItemTags.create(ResourceLocation.parse("thaumcraft:tallow_candles"))).m_255245_(TCItems.candle(i));
    }
    // The research table copies notes for ink from this tag.
    m_206424_(ItemTags.create(ResourceLocation.parse("thaumcraft:inks"))).m_255245_(Items.f_42532_);
    // Each recipe name is routed by its suffix. A name ending in "planks" goes to the first tag
    // and one ending in "slab" to the second. Any other name, for example one ending in "stairs",
    // falls through to the third.
    for (String recipeName : TCArcane.woodworkNames()) {
      m_206424_(recipeName.endsWith("planks") ? ItemTags.f_13168_ : recipeName.endsWith("slab")
          ? ItemTags.f_13175_ : ItemTags.f_13174_).m_255245_(TCItems.woodwork(recipeName));
    }
    // Each wood's own logs tag gets all four log forms and is then nested by reference into
    // f_13181_. A new log form therefore only needs adding to the first call.
    for (var wood : MagicalWood.ALL) {
      var logs = wood.logs;
      m_206424_(logs).m_255179_(wood.log.get().m_5456_(), wood.wood.get().m_5456_(),
          wood.strippedLog.get().m_5456_(), wood.strippedWood.get().m_5456_());
      m_206424_(ItemTags.f_13181_).m_206428_(logs);
      m_206424_(ItemTags.f_13176_).m_255245_(wood.fence.get().m_5456_());
      m_206424_(ItemTags.f_254662_).m_255245_(wood.gate.get().m_5456_());
      m_206424_(ItemTags.f_13173_).m_255245_(wood.door.get().m_5456_());
      m_206424_(ItemTags.f_13178_).m_255245_(wood.trapdoor.get().m_5456_());
      m_206424_(ItemTags.f_13170_).m_255245_(wood.button.get().m_5456_());
      m_206424_(ItemTags.f_13177_).m_255245_(wood.plate.get().m_5456_());
      m_206424_(ItemTags.f_13157_).m_255245_(wood.sign.get().m_5456_());
      m_206424_(ItemTags.f_244389_).m_255245_(wood.hangingSign.get().m_5456_());
      m_206424_(ItemTags.f_13155_).m_255245_(wood.boat.get().m_5456_());
      m_206424_(ItemTags.f_215864_).m_255245_(wood.chestBoat.get().m_5456_());
      m_206424_(ItemTags.create(ResourceLocation.parse("forge:stripped_logs")))
          .m_255245_(wood.strippedLog.get().m_5456_());
      m_206424_(ItemTags.create(ResourceLocation.parse("forge:stripped_wood")))
          .m_255245_(wood.strippedWood.get().m_5456_());
      m_206424_(ItemTags.create(ResourceLocation.parse("forge:fence_gates/wooden")))
          .m_255245_(wood.gate.get().m_5456_());
      m_206424_(ItemTags.create(ResourceLocation.parse("forge:fences/wooden")))
          .m_255245_(wood.fence.get().m_5456_());
    }
    // These log items are also added directly to f_13181_, which already received each wood's logs
    // tag reference in the loop above.
    m_206424_(ItemTags.f_13182_).m_255179_(TCItems.GREATWOOD_LOG.get(), TCItems.SILVERWOOD_LOG.get());
    m_206424_(ItemTags.f_13181_).m_255179_(TCItems.GREATWOOD_LOG.get(), TCItems.SILVERWOOD_LOG.get());
    m_206424_(ItemTags.f_13143_).m_255179_(TCItems.GREATWOOD_LEAVES.get(), TCItems.SILVERWOOD_LEAVES.get());
    m_206424_(ItemTags.f_13180_).m_255179_(TCItems.GREATWOOD_SAPLING.get(), TCItems.SILVERWOOD_SAPLING.get());
    // The slot tag name comes from each type's slot(), so a runic bauble's slot is decided by the
    // enum and not by a fixed string here.
    for (var type : RunicBaubleType.values())
      m_206424_(ItemTags.create(ResourceLocation.parse("curios:" + type.slot())))
          .m_255245_(TCItems.runicBauble(type));
    // Every elemental ring type shares the one curios:ring tag.
    for (var type : ElementalRingType.values())
      m_206424_(ItemTags.create(ResourceLocation.parse("curios:ring")))
          .m_255245_(TCItems.elementalRing(type));
    m_206424_(ItemTags.create(ResourceLocation.parse("curios:necklace")))
        .m_255179_(TCItems.LESSER_VIS_AMULET.get(), TCItems.VIS_AMULET.get());
    m_206424_(ItemTags.create(ResourceLocation.parse("curios:head")))
        .m_255245_(TCItems.GOGGLES.get());
    m_206424_(ItemTags.f_13139_).m_255245_(TCItems.ARCANE_STONE_SLAB.get());
    m_206424_(ItemTags.f_13138_).m_255245_(TCItems.ARCANE_STONE_STAIRS.get());
    for (var type : MundaneBaubleType.values())
      m_206424_(ItemTags.create(ResourceLocation.parse("curios:" + type.slot())))
          .m_255245_(TCItems.bauble(type));
    // Each cluster goes into the tag named by its type's tag(), and that category tag is then
    // nested into forge:clusters, which receives one reference per type.
    for (var type : ClusterType.values()) {
      TagKey<Item> category = ItemTags.create(ResourceLocation.parse(type.tag()));
      m_206424_(category).m_255245_(TCItems.cluster(type));
      m_206424_(ItemTags.create(ResourceLocation.parse("forge:clusters"))).m_206428_(category);
    }
    // Nugget types whose tag() is empty are skipped entirely, so they appear neither in their own
    // tag nor in forge:nuggets.
    for (var type : NuggetType.values()) type.tag().ifPresent(value -> {
      TagKey<Item> category = ItemTags.create(ResourceLocation.parse(value));
      m_206424_(category).m_255245_(TCItems.nugget(type));
      m_206424_(ItemTags.create(ResourceLocation.parse("forge:nuggets"))).m_206428_(category);
    });
    // A material may list several tags, and each one receives the item. When a tag has a slash
    // after its first character, the part before the slash becomes its parent; "forge:ingots/x",
    // for example, is nested into "forge:ingots". A value with no slash (indexOf gives -1) or one
    // that starts with a slash (0) gets no parent.
    for (var type : MaterialType.values()) for (var value : type.tags()) {
      TagKey<Item> category = ItemTags.create(ResourceLocation.parse(value));
      m_206424_(category).m_255245_(TCItems.material(type));
      int slash = value.indexOf('/');
      if (slash > 0) m_206424_(ItemTags.create(
          ResourceLocation.parse(value.substring(0, slash)))).m_206428_(category);
    }
    m_206424_(ItemTags.create(ResourceLocation.parse("curios:belt")))
        .m_255179_(TCItems.FOCUS_POUCH.get(), TCItems.HOVER_GIRDLE.get());
    m_206424_(ItemTags.create(ResourceLocation.parse("forge:raw_fishes")))
        .m_255179_(Items.f_42526_, Items.f_42527_, Items.f_42528_, Items.f_42529_);
    // Both builders are held across the loop. Every shard type joins thaumcraft:shards, but
    // BALANCED is kept out of the forge: side. Each other type gets forge:shards/<material>, and
    // that tag is nested into forge:shards.
    var shards = m_206424_(ItemTags.create(ResourceLocation.parse("thaumcraft:shards")));
    var oreShards = m_206424_(ItemTags.create(ResourceLocation.parse("forge:shards")));
    for (var type : ShardType.values()) {
      shards.m_255245_(TCItems.shard(type));
      if (type != ShardType.BALANCED) {
        TagKey<Item> category = ItemTags.create(
            ResourceLocation.parse("forge:shards/" + type.material()));
        m_206424_(category).m_255245_(TCItems.shard(type));
        oreShards.m_206428_(category);
      }
    }
  }
}
