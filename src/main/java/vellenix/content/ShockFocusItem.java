/*
 * Implements a wand focus whose mode depends on its upgrades. By default cast starts a held use,
 * and usingTick pays the cost on each call and strikes the pointed entity, chaining to nearby
 * targets when CHAIN_LIGHTNING is present. With EARTH_SHOCK, cast pays once and launches a
 * ShockOrbEntity. costs and cooldownMillis check CHAIN_LIGHTNING before EARTH_SHOCK. If nothing is
 * pointed at, a ServerPlayer's block ray hit goes to CopperProcessing.shock. canDamage gates every
 * entity that takes damage.
 */
package vellenix.content;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.client.ClientFocusEffects;
import vellenix.network.FocusEffectPacket;

import thaumcraft.api.wands.WandActors;

public class ShockFocusItem extends WandFocusItem {

    @Override
    public int color(ItemStack stack) {
        return 0x9FB3BF;
    }

    @Override
    public String sortingPrefix() {
        return "BL";
    }

    /**
     * True when the stack holds at least one level of the upgrade.
     */
    private boolean upgraded(ItemStack stack, FocusUpgrade upgrade) {
        return upgradeLevel(stack, upgrade.id) > 0;
    }

    @Override
    public Map<Aspect, Integer> costs(ItemStack stack) {
        AspectCatalog c = TCAspects.catalog();
        // If both mode upgrades are present, CHAIN_LIGHTNING wins. The beam pays 25 aer per
        // usingTick call, or 40 aer plus 10 aqua when chaining. Earth mode pays 75 aer plus 25
        // terra per cast.
        if (upgraded(stack, FocusUpgrade.CHAIN_LIGHTNING)) {
            return Map.of(c.require("aer"), 40, c.require("aqua"), 10);
        }
        if (upgraded(stack, FocusUpgrade.EARTH_SHOCK)) {
            return Map.of(c.require("aer"), 75, c.require("terra"), 25);
        }
        return Map.of(c.require("aer"), 25);
    }

    @Override
    public int cooldownMillis(ItemStack stack) {
        if (upgraded(stack, FocusUpgrade.CHAIN_LIGHTNING)) {
            return 500;
        }
        return upgraded(stack, FocusUpgrade.EARTH_SHOCK) ? 1000 : 250;
    }

    @Override
    public Animation animation(ItemStack stack) {
        return upgraded(stack, FocusUpgrade.EARTH_SHOCK) ? Animation.WAVE : Animation.CHARGE;
    }

    @Override
    public List<FocusUpgrade> upgradesForRank(ItemStack stack, int rank) {
        // Rank 3 offers the two mode upgrades. Ranks 4 and 5 offer ENLARGE, which canApplyUpgrade
        // allows only after a mode upgrade. Other ranks offer nothing.
        return switch (rank) {
            case 1, 2 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY,
                    FocusUpgrade.CHAIN_LIGHTNING, FocusUpgrade.EARTH_SHOCK);
            case 4, 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.ENLARGE);
            default -> List.of();
        };
    }

    @Override
    public boolean canApplyUpgrade(ItemStack stack, Player player, FocusUpgrade upgrade, int rank) {
        // Any upgrade except ENLARGE passes. ENLARGE needs CHAIN_LIGHTNING or EARTH_SHOCK, the
        // only modes that read its level.
        return upgrade != FocusUpgrade.ENLARGE || upgraded(stack, FocusUpgrade.CHAIN_LIGHTNING)
                || upgraded(stack, FocusUpgrade.EARTH_SHOCK);
    }

    @Override
    public InteractionResultHolder<ItemStack> cast(ItemStack wand, Level level, Player player,
                                                   InteractionHand hand, BlockHitResult block) {
        CastingWandItem source = (CastingWandItem) wand.m_41720_();
        ItemStack stack = attached(wand);
        if (upgraded(stack, FocusUpgrade.EARTH_SHOCK)) {
            // A failed payment spawns no orb and skips m_6674_.
            if (source.consumeForPlayer(wand, player, costs(attached(wand)), false, false, true)) {
                if (!level.f_46443_) {
                    // Orb size is 4 plus 2 per ENLARGE level. Strength is 5 plus 1.33 per potency,
                    // so potency 3 gives 8.99.
                    ShockOrbEntity orb = new ShockOrbEntity(level, player,
                            4 + upgradeLevel(stack, FocusUpgrade.ENLARGE.id) * 2,
                            (float) (5.0D + source.focusPotency(wand, player) * 1.33D));
                    level.m_7967_(FocusProjectiles.fromHand(orb, player, hand));
                    level.m_6263_(null, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(),
                            TCSounds.ZAP.get(), SoundSource.PLAYERS, 1.0F,
                            1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2F);
                }
                player.m_6674_(hand);
            }
        } else {
            // Beam mode only starts the held use here; payment and damage come from usingTick.
            player.m_6672_(hand);
            WandCooldowns.clear(player);
        }
        return InteractionResultHolder.m_19092_(wand, level.f_46443_);
    }

    @Override
    public void usingTick(ItemStack wand, Player player, int remaining) {
        CastingWandItem source = (CastingWandItem) wand.m_41720_();
        // Each call pays the full cost. Once the wand can't pay, m_5810_ ends the use.
        if (!source.consumeForPlayer(wand, player, costs(attached(wand)), false, false, true)) {
            player.m_5810_();
            return;
        }
        Level level = player.m_9236_();
        // Looks for an entity up to 20 units away. When level.f_46443_ is true, only the visual
        // runs, so sound, damage and chaining happen only where it is false.
        Entity entity = FocusTargeting.pointed(player, 0.0D, 20.0D, 1.1D);
        if (level.f_46443_) {
            ClientFocusEffects.shock(player, entity);
            return;
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                TCSounds.SHOCK.get(), SoundSource.PLAYERS, 0.25F, 1.0F);
        // Dragon parts are checked through their parent dragon
        Entity struck = entity instanceof EnderDragonPart part ? part.f_31010_ : entity;
        if (struck instanceof LivingEntity living) {
            if (canDamage(player, living)) {
                // If WandActors resolves the player to another entity, a lightning visual is drawn
                // from that entity to the target.
                Entity source2 = WandActors.resolve(player);
                if (source2 != player) {
                    FocusEffectPacket.lightning(level, source2, living);
                }
                ItemStack focus = attached(wand);
                float potency = source.focusPotency(wand, player);
                // Each CHAIN_LIGHTNING level gives two hops; zero means a single strike.
                int chain = upgradeLevel(focus, FocusUpgrade.CHAIN_LIGHTNING.id) * 2;
                // The pointed entity takes the damage, not the parent dragon that canDamage
                // checked; a whole dragon passes the damage on to its f_31080_.
                Entity tail = entity;
                if (tail instanceof EnderDragon dragon) {
                    tail = dragon.f_31080_;
                }
                // Damage is 4 (6 with chaining) plus potency; one chain level at potency 2 deals
                // 8.
                tail.m_6469_(level.m_269111_().m_269075_(player), (chain > 0 ? 6 : 4) + potency);
                if (chain == 0) {
                    return;
                }
                // ENLARGE adds two hops per level, and only in chain mode: one chain level and one
                // ENLARGE level give 4 hops.
                chain += upgradeLevel(focus, FocusUpgrade.ENLARGE.id) * 2;
                // Ids of entities already struck, so no entity is hit twice in one chain. The
                // player is excluded separately.
                HashSet<Integer> hit = new HashSet<>();
                hit.add(living.m_19879_());
                LivingEntity hop = living;
                // Each hop searches an 8-unit box around the last target and takes the eligible
                // candidate with the smallest m_20280_ distance to it. The loop stops early when
                // none is left.
                while (chain-- > 0) {
                    LivingEntity next = null;
                    double distance = Double.MAX_VALUE;
                    Vec3 at = hop.m_20182_();
                    for (LivingEntity candidate : level.m_45976_(LivingEntity.class,
                            new AABB(at, at).m_82400_(8.0D))) {
                        if (candidate != player && !hit.contains(candidate.m_19879_())
                                && canDamage(player, candidate)) {
                            double d = candidate.m_20280_(hop);
                            if (d < distance) {
                                next = candidate;
                                distance = d;
                            }
                        }
                    }
                    if (next == null) {
                        break;
                    }
                    FocusEffectPacket.lightning(level, hop, next);
                    hit.add(next.m_19879_());
                    Entity hurt = next;
                    if (hurt instanceof EnderDragon dragon) {
                        hurt = dragon.f_31080_;
                    }
                    // Chained hops deal a flat 4 plus potency, whatever the chain level.
                    hurt.m_6469_(level.m_269111_().m_269075_(player), 4.0F + potency);
                    hop = next;
                }
            }
        } else if (entity == null && player instanceof ServerPlayer sp) {
            // Casts a ray from m_146892_ 20 units along m_20154_ against block outlines, ignoring
            // fluids.
            BlockHitResult hit = level.m_45547_(new ClipContext(player.m_146892_(),
                    player.m_146892_().m_82549_(player.m_20154_().m_82490_(20.0D)),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                CopperProcessing.shock(sp, wand, hit);
            }
        }
    }

    private static boolean canDamage(Player player, LivingEntity target) {
        // Non-players only need WandActors.canTarget. Players are also allowed only when the
        // server exists and its m_129799_ is true.
        return WandActors.canTarget(player, target)
                && (!(target instanceof Player) || player.m_20194_() != null && player.m_20194_().m_129799_());
    }
}
