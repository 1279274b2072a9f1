/*
 * Converts research notes to and from item NBT. read builds a ResearchNote from a stack's tag and
 * collects problems instead of throwing. write stores every field back. The cell list keeps cell
 * order in both directions.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import vellenix.aspect.AspectCatalog;

/**
 * The tag of a research note stack: {key: "ALUMENTUM", complete: 0b, cells: [{q: 0, r: 0, aspect:
 * "ignis", anchor: 1b, fixed: 1b, negative: 0b}, ...]}. Reading is tolerant: what cannot be used
 * is left out and named in problems.
 */
public final class ResearchNoteNbt {
    private ResearchNoteNbt() {}

    /** note is empty for a stack that holds no readable note. */
    public record ReadResult(Optional<ResearchNote> note, List<String> problems) {
        public ReadResult { problems = List.copyOf(problems); }
    }

    public static ReadResult read(CompoundTag tag, AspectCatalog aspects) {
        // A stack without a tag is a blank note, which is no problem.
        if (tag == null) return new ReadResult(Optional.empty(), List.of());
        List<String> problems = new ArrayList<>();
        String key = tag.m_128461_("key");
        // A tag without a key string gives no note, and this is the only problem reported.
        if (key.isEmpty()) return new ReadResult(Optional.empty(), List.of("Research note without a research key"));
        var cells = new LinkedHashMap<ResearchHex, ResearchNote.Cell>();
        // Only compound entries of the cells list are read.
        ListTag list = tag.m_128437_("cells", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cell = list.m_128728_(i);
            ResearchHex hex = new ResearchHex(cell.m_128451_("q"), cell.m_128451_("r"));
            String aspect = cell.m_128441_("aspect") ? cell.m_128461_("aspect") : null;
            // An aspect no longer defined empties its cell instead of spoiling the note.
            if (aspect != null && aspects.find(aspect).isEmpty()) {
                problems.add("Unknown aspect " + aspect + " at " + hex.q() + "," + hex.r());
                aspect = null;
            }
            var value = new ResearchNote.Cell(aspect, cell.m_128471_("anchor"), cell.m_128471_("fixed"), cell.m_128471_("negative"));
            // The first cell at a hex wins; later cells at the same hex are reported and dropped.
            if (cells.putIfAbsent(hex, value) != null) problems.add("Duplicate cell " + hex.q() + "," + hex.r());
        }
        // A note comes back even when problems were found, so callers must check the list to learn
        // whether anything was lost.
        return new ReadResult(Optional.of(new ResearchNote(key, cells, tag.m_128471_("complete"))), problems);
    }

    public static void write(CompoundTag tag, ResearchNote note) {
        tag.m_128359_("key", note.key());
        tag.m_128379_("complete", note.complete());
        ListTag list = new ListTag();
        note.cells().forEach((hex, cell) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("q", hex.q());
            entry.m_128405_("r", hex.r());
            // An empty cell writes no aspect key, and read turns that back into a null aspect.
            if (cell.aspect() != null) entry.m_128359_("aspect", cell.aspect());
            entry.m_128379_("anchor", cell.anchor());
            entry.m_128379_("fixed", cell.fixed());
            entry.m_128379_("negative", cell.negative());
            list.add(entry);
        });
        tag.m_128365_("cells", list);
    }
}
