/*
 * Builds each template as an NBT compound holding a size, a palette with air as its only entry,
 * and empty block and entity lists. The compound is serialized into memory and written through the
 * output cache with the SHA-1 hash of those bytes. The run saves both templates in turn and turns
 * an I/O failure into a failed future instead of throwing.
 */
package vellenix.data;

import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * The empty structure templates the mod's game tests run in (structures/<name>.nbt, gzipped NBT):
 * all air, so each test builds what it stands on. The test runner lays tests out by template size
 * and clears each box: wand_test_empty is 9 x 8 x 9, room for the golem tests' 9 x 7 x 9 platform
 * one block up; tree_test_empty is 21 x 16 x 21, room for the natural mound and hilltop tests.
 */
public class WandTestStructureProvider implements DataProvider {
    /** The data version of the game the templates are saved for (1.20.1). */
    private static final int DATA_VERSION = 3465;

    private final PackOutput output;

    public WandTestStructureProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft game test structures"; }

    /**
     * The two saves run one after the other on the calling thread. If the first throws, the second
     * template is never written and the returned future fails with that exception.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            save(cache, "wand_test_empty", 9, 8, 9);
            save(cache, "tree_test_empty", 21, 16, 21);
            return CompletableFuture.completedFuture(null);
        } catch (IOException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }

    private void save(CachedOutput cache, String name, int x, int y, int z) throws IOException {
        ListTag size = new ListTag();
        // The size is a list of three ints in x, y, z order, so the wand test box is stored as [9,
        // 8, 9].
        for (int length : List.of(x, y, z)) size.add(IntTag.m_128679_(length));
        CompoundTag air = new CompoundTag();
        air.m_128359_("Name", "minecraft:air");
        // With the block list empty, no position refers to the palette at all; air is simply its
        // only entry.
        ListTag palette = new ListTag();
        palette.add(air);
        CompoundTag structure = new CompoundTag();
        structure.m_128405_("DataVersion", DATA_VERSION);
        structure.m_128365_("size", size);
        structure.m_128365_("palette", palette);
        structure.m_128365_("blocks", new ListTag());
        structure.m_128365_("entities", new ListTag());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The compound is serialized to a byte array first so that the very same bytes can be both
        // written and hashed.
        NbtIo.m_128947_(structure, bytes);
        byte[] data = bytes.toByteArray();
        // The file is placed in the data pack output under the thaumcraft namespace in the
        // structures directory with the .nbt extension. The SHA-1 of the bytes is handed to the
        // cache with the data.
        cache.m_213871_(output.m_245269_(PackOutput.Target.DATA_PACK, "structures").m_245275_(new ResourceLocation("thaumcraft", name), "nbt"),
                data, Hashing.sha1().hashBytes(data));
    }
}
