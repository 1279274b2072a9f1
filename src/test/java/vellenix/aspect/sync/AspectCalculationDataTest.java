/*
 * Checks that a client-side calculation replica, built from the server's synced data snapshot,
 * resolves stacks exactly as the server does. Item-tag membership is answered through the live
 * item registry, so the replica and the server see the same tags.
 */
package vellenix.aspect.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.ItemStackAspectsTest;

class AspectCalculationDataTest {
    @Test void theReplicaBuiltFromTheSyncedFilesMatchesTheServer(@TempDir Path world) {
        try (TestServer server = new TestServer(world)) {
            // The third argument answers whether item id belongs to tag; both strings are parsed
            // as resource locations.
            var replica = new AspectCalculationData(ServerAspectData.snapshot(), TCAspects.catalog(),
                    (id, tag) -> ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)).m_204114_().m_203656_(ItemTags.create(ResourceLocation.parse(tag))));
            ItemStack sharp = new ItemStack(Items.f_42416_);
            sharp.m_41663_(Enchantments.f_44977_, 3);
            // The stacks cover a data row, an enchantment at level 3, a recipe-derived item,
            // another item and a potion, so each resolution path is compared. The stack text
            // labels any mismatch.
            for (ItemStack stack : List.of(new ItemStack(Items.f_42416_), sharp, new ItemStack(Items.f_42415_), new ItemStack(Items.f_220219_),
                    ItemStackAspectsTest.potion(Items.f_42736_, "strong_swiftness")))
                assertEquals(ItemStackAspects.resolve(stack).orElseThrow().view(), ItemStackAspects.resolve(stack, replica).orElseThrow().view(), stack.toString());
        }
    }
}
