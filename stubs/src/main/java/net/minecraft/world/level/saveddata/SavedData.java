// Stand-in for Minecraft's SavedData (host): data kept with a level and written to its file when marked dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag); // save

    public void m_77762_() { m_77760_(true); } // setDirty
    public void m_77760_(boolean dirty) { this.dirty = dirty; } // setDirty
    public boolean m_77764_() { return dirty; } // isDirty

    /** Writes {data: <save>} compressed, as the game does, and is clean afterwards; clean data is not written. */
    public void m_77757_(File file) { // save
        if (!m_77764_()) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        try {
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            // A failed write throws here and the data stays dirty; the game logs the failure and
            // marks the data clean anyway.
            throw new UncheckedIOException(e);
        }
        m_77760_(false);
    }
}
