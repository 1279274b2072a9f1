/*
 * Container menu for the research table, with a scribing-tools slot, a notes slot and the 36
 * player inventory slots. The server instance holds the block entity and writes straight into its
 * item handler. The client instance is built from a buffered position, has a null table and a
 * private two-slot handler, and mirrors preferences and bonus aspects through data slots
 * registered in the same order on both sides. On the server, m_38946_ repairs the note in slot 1
 * and runs auto-refill automation at most once per game tick. m_6366_ turns button ids into
 * duplicate, sort, random and auto-refill actions.
 */
package vellenix.content;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.compat.AutoResearchCompat;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;
import vellenix.research.ResearchPreferences;
import vellenix.research.ResearchTableAccess;

public class ResearchTableMenu extends AbstractContainerMenu {
   @Nullable
   private final ResearchTableBlockEntity table;
   private final BlockPos pos;
   private final Player viewer;
   /**
    * The packed preferences last received through the first data slot; read only when table is
    * null.
    */
   private int clientPreferences;
   /**
    * -1 means no refill is scheduled; otherwise it is the game time at or after which the next
    * refill runs.
    */
   private long refillAt = -1L;
   /**
    * Lets the automation body in m_38946_ run at most once per game time, even when that method is
    * called several times in one tick.
    */
   private long lastAutomationTick = -1L;
   /**
    * Starting at -100 lets the first random request pass the 5-tick cooldown at any game time of
    * -95 or later.
    */
   private long lastRandomTick = -100L;
   /**
    * Re-entrancy guard: the automation body calls super.m_38946_ and passes this menu to refill,
    * and the flag keeps a nested m_38946_ from running the automation again.
    */
   private boolean automating;
   /**
    * Client-only; filled by m_182406_ when a complete note arrives for slot 1.
    */
   private ResearchNote completedPreview;

   public ResearchNote completedPreview() {
      return this.completedPreview;
   }

   @Override
   public void m_182406_(int slot, int stateId, ItemStack stack) {
      // Only the client menu parses the synced stack. A note that reads but is not complete, or
      // that does not read, sets the preview to null.
      if (this.table == null && slot == 1 && !stack.m_41619_()) {
         this.completedPreview = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog()).note().filter(ResearchNote::complete).orElse(null);
      }

      super.m_182406_(slot, stateId, stack);
   }

   public ResearchPreferences preferences() {
      // The client unpacks the synced integer, and the server reads the viewer's saved knowledge
      // by UUID, falling back to DEFAULT when no snapshot exists.
      if (this.table == null) {
         return ResearchPreferences.unpack(this.clientPreferences);
      } else {
         return KnowledgeSavedData.get(this.viewer.m_20194_())
            .snapshot(this.viewer.m_20148_())
            .map(PlayerKnowledge::researchPreferences)
            .orElse(ResearchPreferences.DEFAULT);
      }
   }

   /**
    * Holds the aspect tags whose bonus data slot last received a non-zero value.
    */
   private final Set<String> clientBonuses = new LinkedHashSet<>();

   public ResearchTableMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
      this(id, inventory, null, buffer.m_130135_());
   }

   public ResearchTableMenu(int id, Inventory inventory, ResearchTableBlockEntity table) {
      this(id, inventory, table, table.m_58899_());
   }

   private ResearchTableMenu(int id, Inventory inventory, @Nullable ResearchTableBlockEntity table, BlockPos pos) {
      super((MenuType<?>)TCTables.RESEARCH_MENU.get(), id);
      this.table = table;
      this.pos = pos;
      this.viewer = inventory.f_35978_;
      // The client gets a fresh two-slot handler so slot indices 0 and 1 exist, while server slots
      // modify the table's own items.
      ItemStackHandler contents = table == null ? new ItemStackHandler(2) : table.items;
      this.m_38897_(new SlotItemHandler(contents, 0, 14, 10) {
         public boolean m_5857_(ItemStack stack) {
            return ScribingToolsItem.accepts(stack);
         }
      });
      this.m_38897_(new SlotItemHandler(contents, 1, 70, 10) {
         public boolean m_5857_(ItemStack stack) {
            return stack.m_41720_() instanceof ResearchNotesItem;
         }
      });

      for (int row = 0; row < 3; row++) {
         for (int column = 0; column < 9; column++) {
            // Menu slots 2 to 28 map to inventory indices 9 to 35: row 1, column 4 is inventory
            // index 22, drawn at x 120, y 193.
            this.m_38897_(new Slot(inventory, 9 + row * 9 + column, 48 + column * 18, 175 + row * 18));
         }
      }

      for (int column = 0; column < 9; column++) {
         // Hotbar inventory indices 0 to 8 become menu slots 29 to 37.
         this.m_38897_(new Slot(inventory, column, 48 + column * 18, 233));
      }

      // Data slots are matched by registration order, so this preference slot must stay first and
      // both sides must walk the aspect catalog in the same order with the same count.
      this.m_38895_(new DataSlot() {
         public int m_6501_() {
            // The server sends its packed preferences, and the client returns whatever it last
            // received.
            return table == null ? ResearchTableMenu.this.clientPreferences : ResearchTableMenu.this.preferences().packed();
         }

         public void m_6422_(int value) {
            ResearchTableMenu.this.clientPreferences = value;
         }
      });

      for (Aspect aspect : TCAspects.catalog().all()) {
         this.m_38895_(new DataSlot() {
            public int m_6501_() {
               // Each aspect gets one slot that is 1 when its tag is in the bonus set and 0
               // otherwise.
               return (table == null ? ResearchTableMenu.this.clientBonuses : table.bonuses()).contains(aspect.tag())
                  ? 1
                  : 0;
            }

            public void m_6422_(int value) {
               if (value == 0) {
                  ResearchTableMenu.this.clientBonuses.remove(aspect.tag());
               } else {
                  ResearchTableMenu.this.clientBonuses.add(aspect.tag());
               }
            }
         });
      }
   }

   public BlockPos pos() {
      return this.pos;
   }

   @Nullable
   public ResearchTableBlockEntity table() {
      return this.table;
   }

   public Set<String> bonuses() {
      // The client returns an immutable copy, so callers cannot alter the set the data slots
      // update.
      return this.table == null ? Set.copyOf(this.clientBonuses) : this.table.bonuses();
   }

   public boolean m_6875_(Player player) {
      // The client menu never closes itself; only the server checks the table against the player.
      return this.table == null || this.table.valid(player);
   }

   /**
    * Shift-click: items in the two table slots go to the player slots starting from the end, and
    * player items go to the table slots in order. It returns a copy of the original stack, or
    * EMPTY when nothing could move.
    */
   public ItemStack m_7648_(Player player, int index) {
      if (index >= 0 && index < this.f_38839_.size()) {
         Slot slot = this.f_38839_.get(index);
         if (slot.m_6657_() && slot.m_8010_(player)) {
            ItemStack stack = slot.m_7993_();
            ItemStack original = stack.m_41777_();
            if (index < 2) {
               if (!this.moveLegacyStack(stack, 2, this.f_38839_.size(), true)) {
                  return ItemStack.f_41583_;
               }
            } else if (!this.moveLegacyStack(stack, 0, 2, false)) {
               return ItemStack.f_41583_;
            }

            if (stack.m_41619_()) {
               slot.m_5852_(ItemStack.f_41583_);
            } else {
               slot.m_6654_();
            }

            slot.m_142406_(player, stack);
            return original;
         } else {
            return ItemStack.f_41583_;
         }
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Works in two passes. The first, for stackable items, tops up matching stacks; the second puts
    * the rest into the first empty slot that accepts it. Moving 30 onto an existing 50 with a
    * limit of 64 merges 14 and leaves 16 for the second pass.
    */
   private boolean moveLegacyStack(ItemStack stack, int start, int end, boolean reverse) {
      boolean moved = false;
      int step = reverse ? -1 : 1;
      if (stack.m_41753_()) {
         // The bounds test covers both directions, so a reverse walk stops after index start and a
         // forward walk before end.
         for (int i = reverse ? end - 1 : start; i >= start && i < end && !stack.m_41619_(); i += step) {
            Slot destination = this.f_38839_.get(i);
            ItemStack existing = destination.m_7993_();
            if (!existing.m_41619_() && destination.m_5857_(stack) && ItemStack.m_150942_(existing, stack)) {
               int amount = Math.min(stack.m_41613_(), stack.m_41741_() - existing.m_41613_());
               if (amount > 0) {
                  existing.m_41769_(amount);
                  stack.m_41774_(amount);
                  destination.m_6654_();
                  moved = true;
               }
            }
         }
      }

      for (int i = reverse ? end - 1 : start; i >= start && i < end && !stack.m_41619_(); i += step) {
         Slot destination = this.f_38839_.get(i);
         if (!destination.m_6657_() && destination.m_5857_(stack)) {
            ItemStack placed = stack.m_41777_();
            if (i < 2) {
               // Only the two table slots cap the placed count at 64; player slots take the whole
               // remaining count.
               placed.m_41764_(Math.min(64, placed.m_41613_()));
            }

            destination.m_5852_(placed);
            destination.m_6654_();
            stack.m_41764_(0);
            return true;
         }
      }

      return moved;
   }

   /**
    * Holds the last note stack passed through restoreBlockedRimNote, compared by reference, so
    * that restore runs once per stack instance and not every tick.
    */
   private ItemStack checkedRimNote = ItemStack.f_41583_;

   public void m_38946_() {
      // Runs only on the server, when this menu is the player's open container, the table is still
      // valid, and no automation call is already in progress.
      if (!this.automating
         && this.table != null
         && this.viewer instanceof ServerPlayer player
         && player.f_36096_ == this
         && this.table.valid(player)) {
         long now = player.m_9236_().m_46467_();
         if (this.lastAutomationTick != now) {
            this.lastAutomationTick = now;
            ItemStack noteStack = this.table.items.getStackInSlot(1);
            if (noteStack.m_150930_((Item)TCItems.RESEARCH_NOTES.get())) {
               ResearchNoteNbt.ReadResult read = ResearchNoteNbt.read(noteStack.m_41783_(), TCAspects.catalog());
               if (read.problems().isEmpty()) {
                  read.note().ifPresent(note -> {
                     ResearchNote expanded = ResearchNotes.expandUndersized(note);
                     // expandUndersized runs every tick, but the rim restore runs only for a stack
                     // instance not yet checked.
                     if (this.checkedRimNote != noteStack) {
                        this.checkedRimNote = noteStack;
                        expanded = new ResearchNotes(TCAspects.catalog()).restoreBlockedRimNote(expanded);
                     }

                     // A different reference means a repair happened; the result goes into a copy
                     // that replaces slot 1 and is recorded as checked, so the next tick skips the
                     // rim restore.
                     if (expanded != note) {
                        ItemStack repaired = noteStack.m_41777_();
                        ResearchNoteNbt.write(repaired.m_41784_(), expanded);
                        this.checkedRimNote = repaired;
                        this.table.items.setStackInSlot(1, repaired);
                     }
                  });
               }
            }

            // Automation needs auto-refill enabled, the player to have unlocked it, and no
            // AutoResearchCompat run for the player.
            if (this.preferences().autoRefill() && ResearchTableAutomation.unlocked(player) && !AutoResearchCompat.running(player)) {
               this.automating = true;

               try {
                  // When slot 1 holds a discovery, super.m_38946_ is called before learn.
                  if (this.table.items.getStackInSlot(1).m_150930_((Item)TCItems.DISCOVERY.get())) {
                     super.m_38946_();
                  }

                  // A successful learn schedules a refill 20 ticks later: learning at 1000 sets
                  // refillAt to 1020.
                  if (ResearchTableAutomation.learn(player, this.table)) {
                     this.refillAt = now + 20L;
                  }

                  if (this.table.items.getStackInSlot(1).m_41619_() && this.refillAt < 0L) {
                     this.refillAt = now + 20L;
                  }

                  // A due refill runs and reschedules 20 ticks on, so refills repeat every 20
                  // ticks (1020, then 1040). With nothing scheduled, refill runs on each game time
                  // divisible by 20.
                  if (this.refillAt >= 0L && now >= this.refillAt) {
                     ResearchTableAutomation.refill(player, this.table, this);
                     this.refillAt = now + 20L;
                  } else if (this.refillAt < 0L && now % 20L == 0L) {
                     ResearchTableAutomation.refill(player, this.table, this);
                  }
               } finally {
                  // Cleared in finally, so an exception in automation does not leave later ticks
                  // blocked.
                  this.automating = false;
               }
            } else {
               // When automation is off, any pending schedule is dropped so re-enabling it does
               // not fire a stale refill.
               this.refillAt = -1L;
            }
         }
      }

      // Always reached, so normal slot and data syncing happens on both sides whatever the
      // automation outcome.
      super.m_38946_();
   }

   public boolean m_6366_(Player player, int button) {
      // Any button press is rejected on the client, without a table, when another menu is open, or
      // when the table is no longer valid.
      if (!(player instanceof ServerPlayer server)
         || this.table == null
         || player.f_36096_ != this
         || !this.table.valid(player)) {
         return false;
      } else if (button == 5) {
         return this.table.act(server, ResearchTableBlockEntity.Action.DUPLICATE, 0, 0, null, null);
      } else {
         ResearchTableAccess.Access access = ResearchTableAccess.server(server);
         // Sort buttons 20 to 23 need sorting access; other buttons do not check it.
         if (button >= 20 && button <= 23 && !access.sorting()) {
            return false;
         } else if (button == 25) {
            long now = player.m_9236_().m_46467_();
            // Random requests less than 5 ticks apart are refused: a press at 200 after one at 197
            // is rejected.
            if (now - this.lastRandomTick < 5L) {
               return false;
            } else {
               this.lastRandomTick = now;
               return ResearchTableAutomation.random(server, this.table);
            }
         } else {
            ResearchPreferences old = this.preferences();
            ResearchPreferences next;
            if (button >= 20 && button <= 22) {
               // Buttons 20 to 22 pick Sort.values() by position, so button 21 selects the second
               // constant; direction and auto-refill are kept.
               next = new ResearchPreferences(ResearchPreferences.Sort.values()[button - 20], old.descending(), old.autoRefill());
            } else if (button == 23) {
               next = new ResearchPreferences(old.sort(), !old.descending(), old.autoRefill());
            } else {
               // Button 24 toggles auto-refill only when automation is unlocked; every other
               // unhandled id returns false.
               if (button != 24 || !ResearchTableAutomation.unlocked(server)) {
                  return false;
               }

               next = new ResearchPreferences(old.sort(), old.descending(), !old.autoRefill());
            }

            // The preference change is saved through the knowledge store; the update lambda
            // returns true.
            KnowledgeSavedData.get(server.f_8924_)
               .update(server.m_20148_(), server.m_217043_()::m_188503_, k -> {
                  k.researchPreferences(next);
                  return true;
               });
            // Calling m_38946_ right away pushes the new packed preferences through the data slot
            // without waiting for the next tick.
            this.m_38946_();
            return true;
         }
      }
   }
}
