/*
 * Works out aspects for vanilla item stacks whose value depends on their tag data, and registers
 * three hooks under one provider id and priority: the resolver, a cache-key contributor and a
 * scan-identity function. `resolve` handles four kinds of stack: one with an Effects list, one
 * with a Fireworks compound, one with an Explosion compound, and spawn eggs. It returns a handled
 * result for each of these and passes on every other stack. `cacheKey` copies into the key only
 * the tag fields that `resolve` reads, or that sit beside them, so stacks that differ only in
 * those fields are cached apart.
 */
package vellenix.aspect.item;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.entity.EntityFacts;
import vellenix.aspect.sync.AspectCalculationData;

import thaumcraft.api.aspects.ItemAspectProviders;

/** Resolves stack-dependent aspects for vanilla items. */
public final class VanillaStackAspects {
    private VanillaStackAspects() {
    }

    /**
     * Call this once at setup. The resolver, cache-key and scan-identity hooks share the id and
     * priority 10 so that they are tied to the same provider.
     */
    public static void register() {
        var id = "thaumcraft:vanilla_stack_aspects";
        ItemAspectProviders.register(id, 10, q -> resolve(q.stack(), q.access()));
        ItemAspectProviders.registerCacheKey(id, 10, VanillaStackAspects::cacheKey);
        ItemAspectProviders.registerScanIdentity(id, 10, stack -> {
            // Only the first entry of the Effects list shapes the identity. A stack with effect
            // ids 3 and 7 gives "modern:stew:3", the same as one with only id 3. Stacks without a
            // tag or with an empty list get no identity.
            if (stack.m_150930_(Items.f_42718_) && stack.m_41782_()) {
                var effects = stack.m_41783_().m_128437_("Effects", 10);
                if (!effects.isEmpty()) {
                    return Optional.of("modern:stew:" + effects.m_128728_(0).m_128451_("EffectId"));
                }
            }
            return Optional.empty();
        });
    }

    private static void cacheKey(ItemStack stack, CompoundTag key) {
        var tag = stack.m_41783_();
        // Untagged stacks add nothing, so every untagged stack of an item shares one key.
        if (tag == null) {
            return;
        }
        // Each tag-driven item maps to the single top-level field that holds its variable data.
        // That whole field is put into the key under the same name.
        String field;
        if (stack.m_150930_(Items.f_42718_)) {
            field = "Effects";
        } else if (stack.m_150930_(Items.f_42688_)) {
            field = "Fireworks";
        } else if (stack.m_150930_(Items.f_42689_)) {
            field = "Explosion";
        } else if (stack.m_150930_(Items.f_220219_)) {
            field = "instrument";
        } else if (stack.m_41720_() instanceof SpawnEggItem) {
            var entity = tag.m_128469_("EntityTag");
            if (entity.m_128425_("id", 8)) {
                key.m_128359_("spawn_egg_entity", entity.m_128461_("id"));
            }
            return;
        } else {
            return;
        }
        // A missing field is left out rather than written as empty, so a tagged stack without the
        // field keys the same as an untagged one.
        if (tag.m_128441_(field)) {
            key.m_128365_(field, tag.m_128423_(field).m_6426_());
        }
    }

    /**
     * Decides whether spawn-egg aspects should be derived. An egg whose registry id appears in the
     * access's direct entries keeps those aspects instead, and an unregistered item is never
     * derived.
     */
    private static boolean deriveEgg(ItemStack stack, ItemAspectAccess access) {
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || access.direct().contains(id.toString())) {
            return false;
        }
        // Eggs from the minecraft and thaumcraft namespaces are always eligible. Eggs from other
        // namespaces qualify only while the thaumicomniverse mod is loaded.
        return id.m_135827_().equals("minecraft") || id.m_135827_().equals("thaumcraft")
                || ModList.get().isLoaded("thaumicomniverse");
    }

    /**
     * Tests the stack against each handled item kind in turn, and the first match returns. Every
     * handled branch puts everything in the first amounts of `handledSplit`, and the second
     * amounts are always empty.
     */
    private static ItemAspectProviders.Resolution resolve(ItemStack stack, ItemAspectAccess access) {
        var catalog = access.catalog();
        if (stack.m_150930_(Items.f_42718_)) {
            // Base amounts are fixed. Each effect that resolves adds its potion aspect and merges
            // in praecantatio.
            var intrinsic = new AspectAmounts();
            intrinsic.add(catalog.require("fames"), 2);
            intrinsic.add(catalog.require("herba"), 2);
            intrinsic.add(catalog.require("arbor"), 1);
            if (stack.m_41782_() && stack.m_41783_().m_128425_("Effects", 9)) {
                var effects = stack.m_41783_().m_128437_("Effects", 10);
                for (int i = 0; i < effects.size(); i++) {
                    var effect = MobEffect.m_19453_(effects.m_128728_(i).m_128451_("EffectId"));
                    if (effect != null) {
                        // Effect ids with no matching effect are skipped and add nothing, not even
                        // praecantatio.
                        intrinsic.add(catalog.require(PotionAspects.aspectForEffect(effect)), 2);
                        intrinsic.merge(catalog.require("praecantatio"), 1);
                    }
                }
            }
            return ItemAspectProviders.Resolution.handledSplit(intrinsic, new AspectAmounts());
        }
        if (stack.m_150930_(Items.f_42688_)) {
            // Flight is clamped to 1..3 and defaults to 1 when there is no Fireworks compound, so
            // a flight value of 0 or 5 counts as 1 or 3. Stars is the number of Explosions
            // entries.
            int flight = stack.m_41782_() && stack.m_41783_().m_128425_("Fireworks", 10)
                    ? Math.max(1, Math.min(3, stack.m_41783_().m_128469_("Fireworks").m_128445_("Flight"))) : 1;
            int stars = stack.m_41782_() && stack.m_41783_().m_128425_("Fireworks", 10)
                    ? stack.m_41783_().m_128469_("Fireworks").m_128437_("Explosions", 10).size() : 0;
            var intrinsic = new AspectAmounts();
            // Example: flight 2 with 3 stars gives volatus 3, ignis 6, perditio 5 and lux 6. With
            // 5 stars, lux is capped at min(8, 10) = 8.
            intrinsic.add(catalog.require("volatus"), 1 + flight);
            intrinsic.add(catalog.require("ignis"), 1 + flight + stars);
            intrinsic.add(catalog.require("perditio"), flight + stars);
            if (stars > 0) {
                intrinsic.add(catalog.require("lux"), Math.min(8, stars * 2));
            }
            return ItemAspectProviders.Resolution.handledSplit(intrinsic, new AspectAmounts());
        }
        if (stack.m_150930_(Items.f_42689_)) {
            var intrinsic = new AspectAmounts();
            intrinsic.add(catalog.require("ignis"), 2);
            intrinsic.add(catalog.require("perditio"), 2);
            intrinsic.add(catalog.require("lux"), 2);
            // The 2/2/2 base applies even with no tag. Flicker adds 2 more lux, Trail adds motus
            // 2, and any colour adds sensus 1.
            if (stack.m_41782_() && stack.m_41783_().m_128425_("Explosion", 10)) {
                var exp = stack.m_41783_().m_128469_("Explosion");
                if (exp.m_128471_("Flicker")) {
                    intrinsic.add(catalog.require("lux"), 2);
                }
                if (exp.m_128471_("Trail")) {
                    intrinsic.add(catalog.require("motus"), 2);
                }
                if (exp.m_128465_("Colors").length > 0) {
                    intrinsic.add(catalog.require("sensus"), 1);
                }
            }
            return ItemAspectProviders.Resolution.handledSplit(intrinsic, new AspectAmounts());
        }
        // Spawn eggs are handled only when `deriveEgg` allows it. Otherwise they fall through to
        // `pass` and other providers can supply aspects.
        if (stack.m_41720_() instanceof SpawnEggItem egg && deriveEgg(stack, access)) {
            var entityType = egg.m_43228_(stack.m_41783_());
            var entityKey = entityType == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entityType);
            var intrinsic = new AspectAmounts();
            if (entityKey != null) {
                // Calculation data supplies its own entity preview. Any other access falls back to
                // the shared entity resolver.
                if (access instanceof AspectCalculationData local) {
                    local.entities().preview(entityKey.toString()).ifPresent(intrinsic::add);
                } else {
                    // If the resolver gives nothing, the first rule whose entity id matches
                    // supplies amounts. An IllegalStateException from this lookup is dropped,
                    // which leaves the amounts empty.
                    try {
                        var resolver = EntityAspects.resolver();
                        var res = resolver.resolve(new EntityFacts(entityKey.toString(), null,
                                false, false, false, false, true));
                        if (res.isPresent() && !res.get().aspects().isEmpty()) {
                            intrinsic.add(res.get().aspects());
                        } else {
                            resolver.rules().stream()
                                    .filter(r -> r.entity().equals(entityKey.toString()))
                                    .findFirst()
                                    .ifPresent(r -> intrinsic.add(r.amounts(catalog)));
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
            // Eggs whose entity gave no aspects, including unknown entity types, fall back to
            // bestia 2.
            if (intrinsic.isEmpty()) {
                intrinsic.add(catalog.require("bestia"), 2);
            }
            // Victus is merged into every derived egg, whatever the entity lookup gave.
            intrinsic.merge(catalog.require("victus"), 2);
            return ItemAspectProviders.Resolution.handledSplit(intrinsic, new AspectAmounts());
        }
        // Stacks of any other item are not handled, so later providers decide.
        return ItemAspectProviders.Resolution.pass();
    }
}
