/*
 * Adds an operator command that writes every registered item, NBT variant, block default state and
 * entity type, with its resolved aspects, into a named folder under the world directory. Before
 * building any table it sends the server aspect data through the packet encoder and receiver, then
 * builds a client-side evaluator from the received files. Items and NBT variants must get the same
 * result from server and client, and any difference throws so the command reports failure. Rows go
 * into one JSON tree and into CSV builders for each category, and all files are written only after
 * every section has finished.
 */
package vellenix.debug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.entity.EntityFacts;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspectAccess;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemNbtPredicate;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.StackAspectBonuses;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.AspectDataTransfer;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaMirrorItem;
import vellenix.content.ItemMirrorItem;
import vellenix.content.SinisterStoneItem;
import vellenix.content.StoredAspectItem;

/** Operator snapshot used to automate complete content aspect verification. */
public class AspectTableExportCommand {
    /**
     * Registers the command with one word argument, the export name, which is passed straight to
     * export.
     */
    public static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("export_aspect_table").then(Commands.m_82129_("name", StringArgumentType.word()).executes(context -> {
            // The command's result is the number of items exported. Any exception, including the
            // parity failures thrown by export, is logged and shown to the source, and the command
            // then returns 0.
            try { return export(context.getSource(), StringArgumentType.getString(context, "name")); }
            catch (Exception exception) { VelleNix.LOGGER.error("Aspect export failed", exception); context.getSource().m_81352_(Component.m_237113_("Aspect export failed: " + exception.getMessage())); return 0; }
        }));
    }

    /**
     * Marks stacks whose aspects depend on data that a freshly built stack lacks. The checks run
     * in order and the first match wins, so a class matching two tests gets the earlier reason.
     * The result only labels the row; such items are still resolved and counted like the others.
     */
    public static String complex(ItemStack stack) {
        Item item=stack.m_41720_();
        if(item instanceof PotionItem||item==Items.f_42738_) return "potion";
        if(item instanceof SpawnEggItem) return "entity_variant";
        if(item instanceof CastingWandItem) return "wand_parts";
        if(item instanceof StoredAspectItem) return "stored_aspects";
        if(item instanceof ItemMirrorItem||item instanceof EssentiaMirrorItem||item instanceof SinisterStoneItem) return "linked_metadata";
        if(item==Items.f_42573_||item==Items.f_42690_||item==Items.f_42688_||item==Items.f_42689_) return "nbt_variant";
        return null;
    }
    /**
     * Turns amounts into a JSON object keyed by aspect tag. Null gives an empty object, so a
     * missing result and an empty result compare equal in the parity checks below.
     */
    private static JsonObject values(AspectAmounts amounts){JsonObject row=new JsonObject();if(amounts!=null) amounts.view().forEach((aspect,amount)->row.addProperty(aspect.tag(),amount));return row;}
    public static int export(CommandSourceStack source,String name)throws IOException{
        // Allows 1 to 64 letters, digits, underscores or hyphens, so the name stays one path
        // segment: "run_2" passes, while "a/b" and "" are rejected.
        if(!name.matches("[A-Za-z0-9_-]{1,64}")) throw new IllegalArgumentException("Use a simple export name");
        Path dir=source.m_81377_().m_129843_(LevelResource.f_78182_).resolve("aspect-exports").resolve(name);
        // Existing exports are never overwritten. Because the folder is created next, before any
        // check runs, the name counts as used even if a later step throws.
        if(Files.exists(dir)) throw new IllegalArgumentException("Export exists: "+dir);
        // Format 2 and a creation timestamp head the table so readers can tell export layouts and
        // runs apart.
        Files.createDirectories(dir);JsonObject root=new JsonObject();root.addProperty("format",2);root.addProperty("created",Instant.now().toString());
        AspectDataSet snapshot=ServerAspectData.snapshot();
        // Exercise the actual packet encoding/transfer rather than only the in-memory snapshot.
        List<byte[]> frames=AspectDataTransfer.encode(snapshot.files());AspectDataTransfer.Receiver receiver=new AspectDataTransfer.Receiver();Map<String,String> received=null;for(int i=0;i<frames.size();i++)received=receiver.accept(i,frames.size(),frames.get(i)).orElse(received);
        // The receiver returns a map only once a frame completes the set, and orElse keeps the
        // last completed map between frames. If no frame completes it, received stays null and
        // this comparison fails.
        if(!snapshot.files().equals(received)) throw new IllegalStateException("Aspect snapshot transfer mismatch");
        // The evaluator only ever sees the transferred files. Its tag callback looks up the item
        // by registry name and tests that item's holder against the named item tag.
        AspectCalculationData local=new AspectCalculationData(new AspectDataSet(received),TCAspects.catalog(),(registryName,tagName)->ForgeRegistries.ITEMS.getValue(new ResourceLocation(registryName)).m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tagName))));
        // Mod ids and versions are stored so that two exports can be compared against the mod set
        // that produced them.
        JsonObject mods=new JsonObject();ModList.get().getMods().forEach(mod->mods.addProperty(mod.getModId(),mod.getVersion().toString()));root.add("mods",mods);
        JsonArray items=new JsonArray();StringBuilder itemCsv=new StringBuilder("id,status,intrinsic,extra,aspects\n");List<String> missingItems=new ArrayList<>();int itemCovered=0;
        // Sorted registry keys keep the row order the same from run to run, which lets exports be
        // diffed.
        for(ResourceLocation id:ForgeRegistries.ITEMS.getKeys().stream().sorted().toList()){
            // The Items.f_41852_ entry is skipped. nbt_rule_count counts only the direct rules
            // whose NBT predicate is not empty.
            Item item=ForgeRegistries.ITEMS.getValue(id);if(item==Items.f_41852_)continue;ItemStack stack=new ItemStack(item);JsonObject row=new JsonObject();row.addProperty("id",id.toString());String reason=complex(stack);row.addProperty("complex",reason!=null);if(reason!=null)row.addProperty("excluded_reason",reason);row.addProperty("class",stack.m_41720_().getClass().getName());row.addProperty("direct_rule_count",ItemAspects.directResolver().rules(id.toString()).size());row.addProperty("nbt_rule_count",ItemAspects.directResolver().rules(id.toString()).stream().filter(r->!r.nbt().isEmpty()).count());
            // The same stack is resolved twice: once by the server path and once against the local
            // evaluator built from the transferred data.
            Optional<StackAspectBonuses.Split> split=stack.m_41619_()?Optional.empty():ItemStackAspects.resolveSplit(stack);Optional<StackAspectBonuses.Split> clientSplit=stack.m_41619_()?Optional.empty():ItemStackAspects.resolveSplit(stack,local);
            // When the server has no split, all three server values are null and serialize as
            // empty objects.
            AspectAmounts intrinsic=split.map(StackAspectBonuses.Split::intrinsic).orElse(null),extra=split.map(StackAspectBonuses.Split::extra).orElse(null),total=split.map(StackAspectBonuses.Split::total).orElse(null),clientTotal=clientSplit.map(StackAspectBonuses.Split::total).orElse(null);
            // Only total and intrinsic are compared; extra is printed in the message but is not
            // checked.
            if(!values(total).equals(values(clientTotal))||!values(intrinsic).equals(values(clientSplit.map(StackAspectBonuses.Split::intrinsic).orElse(null)))) throw new IllegalStateException("Client/server aspect mismatch: "+id+" server="+values(intrinsic)+"/"+values(extra)+" client="+values(clientSplit.map(StackAspectBonuses.Split::intrinsic).orElse(null))+"/"+values(clientSplit.map(StackAspectBonuses.Split::extra).orElse(null)));
            // An item counts as covered only if its total is non-empty. A defined but empty split
            // still lands in the missing list. The CSV status column holds the complex reason, or
            // "simple".
            row.add("intrinsic",values(intrinsic));row.add("extra",values(extra));row.add("aspects",values(total));boolean hasAspects=total!=null&&!total.isEmpty();row.addProperty("defined",split.isPresent());row.addProperty("non_empty",hasAspects);if(hasAspects)itemCovered++;else missingItems.add(id.toString());row.add("base",values(ItemAspects.baseSession().base(id.toString()).orElse(null)));items.add(row);itemCsv.append(id).append(',').append(reason==null?"simple":reason).append(',').append(csv(row.get("intrinsic").toString())).append(',').append(csv(row.get("extra").toString())).append(',').append(csv(row.get("aspects").toString())).append('\n');
        }root.add("items",items);
        // One cache is tied to the server access and one to the local evaluator, so the caches are
        // checked against the direct resolution on both sides.
        JsonArray variants=new JsonArray();StringBuilder variantCsv=new StringBuilder("id,selector,witness_snbt,intrinsic,extra,aspects\n");ItemAspectCache serverCache=new ItemAspectCache(ItemAspectAccess.SERVER);ItemAspectCache clientCache=new ItemAspectCache(local);for(ResourceLocation id:ForgeRegistries.ITEMS.getKeys().stream().sorted().toList()){
            // Predicates from direct and equipment rules are merged. The LinkedHashSet drops
            // duplicates and keeps the direct rules first, so each selector gets exactly one
            // witness.
            LinkedHashSet<ItemNbtPredicate> predicates=new LinkedHashSet<>();ItemAspects.directResolver().rules(id.toString()).forEach(r->{if(!r.nbt().isEmpty())predicates.add(r.nbt());});ItemStackAspects.equipmentResolver().rules(id.toString()).forEach(r->{if(!r.nbt().isEmpty())predicates.add(r.nbt());});
            for(ItemNbtPredicate predicate:predicates){
                // The witness stack carries the predicate's example tag. A missing result on
                // either side counts as Split.EMPTY.
                ItemStack stack=new ItemStack(ForgeRegistries.ITEMS.getValue(id));stack.m_41751_(predicate.example());StackAspectBonuses.Split actual=ItemStackAspects.resolveSplit(stack).orElse(StackAspectBonuses.Split.EMPTY);StackAspectBonuses.Split client=ItemStackAspects.resolveSplit(stack,local).orElse(StackAspectBonuses.Split.EMPTY);
                if(!values(actual.total()).equals(values(client.total()))) throw new IllegalStateException("Client/server NBT aspect mismatch: "+id+" "+predicate.canonical());
                if(!values(actual.total()).equals(values(serverCache.resolve(stack).amounts()))||!values(client.total()).equals(values(clientCache.resolve(stack).amounts()))) throw new IllegalStateException("NBT cache mismatch: "+id+" "+predicate.canonical());
                // The copy gains one extra string tag that no selector should read. callback is
                // true for StoredAspectItem and for subclasses of CastingWandItem, but not for
                // CastingWandItem itself. Because && binds before ||, the class test applies only
                // to the wand branch.
                CompoundTag key=ItemAspectCache.key(stack,local);OptionalInt identity=ItemStackAspects.scanHash(stack,local);ItemStack renamed=stack.m_41777_();renamed.m_41784_().m_128359_("omniverse_export_unrelated","ignored");boolean callback=stack.m_41720_() instanceof StoredAspectItem||stack.m_41720_() instanceof CastingWandItem&&stack.m_41720_().getClass()!=CastingWandItem.class;
                // For callback items the whole NBT feeds the cache key, so only their scan hash
                // has to survive the unrelated tag. For every other item both the key and the hash
                // must stay the same.
                if((!callback&&!key.equals(ItemAspectCache.key(renamed,local)))||!identity.equals(ItemStackAspects.scanHash(renamed,local))) throw new IllegalStateException("Unrelated NBT changed selector identity: "+id);
                JsonObject row=new JsonObject();row.addProperty("id",id.toString());row.add("nbt",predicate.json());row.addProperty("witness_snbt",stack.m_41783_().toString());row.addProperty("full_nbt_callback_cache",callback);row.add("intrinsic",values(actual.intrinsic()));row.add("extra",values(actual.extra()));row.add("aspects",values(actual.total()));variants.add(row);
                variantCsv.append(id).append(',').append(csv(predicate.canonical())).append(',').append(csv(stack.m_41783_().toString())).append(',').append(csv(values(actual.intrinsic()).toString())).append(',').append(csv(values(actual.extra()).toString())).append(',').append(csv(values(actual.total()).toString())).append('\n');
            }
        }
        // The parity flag is written as true because reaching this line means every variant passed
        // the checks above.
        root.add("nbt_variants",variants);root.addProperty("nbt_cache_parity",true);root.addProperty("nbt_variant_scope","One concrete witness per loaded NBT selector; arbitrary NBT and overlapping-selector combinations are not exhaustively enumerated.");
        JsonArray blocks=new JsonArray();StringBuilder blockCsv=new StringBuilder("id,state,item,source,aspects\n");List<String> missingBlocks=new ArrayList<>();int blockCovered=0;
        for(ResourceLocation id:ForgeRegistries.BLOCKS.getKeys().stream().sorted().toList()){
            // Blocks whose default state passes m_60795_ are skipped. The block's item id is
            // recorded even when it is the Items.f_41852_ entry.
            Block block=ForgeRegistries.BLOCKS.getValue(id);if(block.m_49966_().m_60795_())continue;JsonObject row=new JsonObject();row.addProperty("id",id.toString());Item item=block.m_5456_();String itemId=ForgeRegistries.ITEMS.getKey(item).toString();row.addProperty("item",itemId);
            BlockState defaultState=block.m_49966_();JsonArray states=new JsonArray();boolean anyStateHasAspects=false;
            
            Optional<BlockScanMapping.Target> defaultMapped=BlockScanTargets.target(defaultState);
            Optional<AspectAmounts> defaultExplicit=BlockAspects.resolve(defaultState);
            // Client/server agreement is required only for the explicit block definition. Mappings
            // and the item fallback are not compared.
            if(!defaultExplicit.map(AspectTableExportCommand::values).equals(local.blockAspects().resolve(id.toString(),BlockScanTargets.properties(defaultState)).map(AspectTableExportCommand::values))) throw new IllegalStateException("Client/server block definition mismatch: "+defaultState);
            // Sources are tried in a fixed order. For example, a block with no explicit entry and
            // no scan mapping, whose item is a real item, gets "item" and takes that item's stack
            // aspects.
            String defaultMode=defaultExplicit.isPresent()?"explicit":(defaultMapped.isPresent()?"mapping":(item!=Items.f_41852_?"item":"empty"));
            // Each fallback matches the chosen mode, so the recorded source always names where the
            // amounts came from.
            AspectAmounts defaultAmounts=defaultExplicit.orElseGet(()->defaultMapped.isPresent()?BlockScanTargets.aspects(defaultMapped.get()):(item!=Items.f_41852_?ItemStackAspects.resolve(new ItemStack(item)).orElseGet(AspectAmounts::new):new AspectAmounts()));
            // Only the default state is examined, so a block's coverage rests on that one state.
            if(!defaultAmounts.isEmpty()) anyStateHasAspects=true;
            JsonObject defaultVal=new JsonObject();JsonObject defaultProps=new JsonObject();BlockScanTargets.properties(defaultState).forEach(defaultProps::addProperty);defaultVal.add("properties", defaultProps);defaultVal.addProperty("source",defaultMode);defaultVal.add("aspects",values(defaultAmounts));states.add(defaultVal);
            // The properties column is quoted because the JSON text contains commas.
            blockCsv.append(id).append(',').append(csv(defaultProps.toString())).append(',').append(itemId).append(',').append(defaultMode).append(',').append(csv(defaultVal.get("aspects").toString())).append('\n');
            
            row.addProperty("source",defaultMode);row.add("aspects",values(defaultAmounts));
            
            // The states array always holds exactly one entry, the default state.
            row.add("states",states);blocks.add(row);if(anyStateHasAspects)blockCovered++;else missingBlocks.add(id.toString());
        }root.add("blocks",blocks);root.addProperty("block_scope","Default state per registered non-air block; static scan mappings/item fallback. Live node/container/custom world callbacks are not materialized.");
        // Entity rows use the live resolver. No client-side comparison is made for entities.
        JsonArray entities=new JsonArray();StringBuilder entityCsv=new StringBuilder("id,defined,aspects\n");List<String> missingEntities=new ArrayList<>();int entityCovered=0;EntityAspectResolver entityResolver=EntityAspects.resolver();for(ResourceLocation id:ForgeRegistries.ENTITY_TYPES.getKeys().stream().sorted().toList()){
            String key=id.toString();JsonObject row=new JsonObject();row.addProperty("id",key);Optional<AspectAmounts> resolved;
            // The player gets a fixed 4 humanus, then the resolver's minimums. Every other type is
            // resolved from fixed synthetic facts, and if that yields nothing, the first rule
            // naming the type is used.
            if(key.equals("minecraft:player")) resolved=Optional.of(entityResolver.applyMinimums(key,new AspectAmounts().add(TCAspects.catalog().require("humanus"),4)));
            else{EntityFacts facts=new EntityFacts(key,null,false,false,false,false,true,0,"WOOD");resolved=entityResolver.resolve(facts).map(EntityAspectResolver.Result::aspects);if(resolved.isEmpty())resolved=entityResolver.rules().stream().filter(r->r.entity().equals(key)).findFirst().map(r->r.amounts(TCAspects.catalog()));}
            // Editor overrides are applied on top of the resolved amounts. baseResolved exists
            // because the lambda needs an effectively final copy of resolved.
            List<AspectOverrides.Rule> rules=EditorResources.overrides().match("entity",key,EditorResources.entityTags(ForgeRegistries.ENTITY_TYPES.getValue(id)),null);if(!rules.isEmpty()){Optional<AspectAmounts> baseResolved=resolved;resolved=AspectOverrides.apply(rules,()->baseResolved,TCAspects.catalog());}AspectAmounts amounts=resolved.orElseGet(AspectAmounts::new);boolean has=!amounts.isEmpty();row.addProperty("defined",has);row.add("aspects",values(amounts));entities.add(row);entityCsv.append(key).append(',').append(has).append(',').append(csv(row.get("aspects").toString())).append('\n');if(has)entityCovered++;else missingEntities.add(key);
        }root.add("entities",entities);JsonObject summary=new JsonObject();summary.addProperty("items_total",items.size());summary.addProperty("items_covered",itemCovered);summary.addProperty("items_missing",missingItems.size());summary.addProperty("blocks_total",blocks.size());summary.addProperty("blocks_covered",blockCovered);summary.addProperty("blocks_missing",missingBlocks.size());summary.addProperty("entities_total",entities.size());summary.addProperty("entities_covered",entityCovered);summary.addProperty("entities_missing",missingEntities.size());JsonObject missingObj=new JsonObject();JsonArray mi=new JsonArray();missingItems.forEach(mi::add);missingObj.add("items",mi);JsonArray mb=new JsonArray();missingBlocks.forEach(mb::add);missingObj.add("blocks",mb);JsonArray me=new JsonArray();missingEntities.forEach(me::add);missingObj.add("entities",me);summary.add("missing",missingObj);root.add("summary",summary);root.addProperty("client_evaluator_parity",true);root.addProperty("sync_frames",frames.size());
        // Seven files are written. resources.json takes a fresh snapshot instead of the
        // transferred one, so it can differ if the data changed during the run.
        Gson gson=new GsonBuilder().setPrettyPrinting().create();Files.writeString(dir.resolve("table.json"),gson.toJson(root),StandardCharsets.UTF_8);Files.writeString(dir.resolve("summary.json"),gson.toJson(summary),StandardCharsets.UTF_8);Files.writeString(dir.resolve("items.csv"),itemCsv,StandardCharsets.UTF_8);Files.writeString(dir.resolve("blocks.csv"),blockCsv,StandardCharsets.UTF_8);Files.writeString(dir.resolve("entities.csv"),entityCsv,StandardCharsets.UTF_8);Files.writeString(dir.resolve("nbt-variants.csv"),variantCsv,StandardCharsets.UTF_8);Files.writeString(dir.resolve("resources.json"),gson.toJson(ServerAspectData.snapshot().files()),StandardCharsets.UTF_8);
        // The chat line reports covered out of total for each category plus the folder path. The
        // item count returned here becomes the command result.
        String msg="ASPECT_EXPORT_OK items="+itemCovered+"/"+items.size()+" blocks="+blockCovered+"/"+blocks.size()+" entities="+entityCovered+"/"+entities.size()+": "+dir.toAbsolutePath();source.m_288197_(()->Component.m_237113_(msg),false);return items.size();
    }
    /**
     * Every field is wrapped in quotes and inner quotes are doubled: a"b becomes "a""b".
     */
    private static String csv(String s){return "\""+s.replace("\"","\"\"")+"\"";}
}
