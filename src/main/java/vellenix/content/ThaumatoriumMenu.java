/*
 * Container menu for the thaumatorium, with one catalyst slot, the player's 36 inventory slots,
 * and a list of recipe choices. The client builds it from a block position with a local one-slot
 * container, and the server builds it from the controller itself. choices() must order recipes the
 * same way on both sides, because clickMenuButton reads the button id as an index into that list
 * and passes the pick to the controller's process toggle.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.client.ClientKnowledge;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public class ThaumatoriumMenu extends AbstractContainerMenu
{
    private final ThaumatoriumBlockEntity controller;
    private final Container contents;
    private final Player player;

    public ThaumatoriumMenu(int id, Inventory inventory, FriendlyByteBuf buffer)
    {
        // The client's slot 0 is backed by a separate one-slot container and gets its contents
        // through normal menu syncing.
        this(id, inventory, clientController(inventory, buffer), new SimpleContainer(1));
    }

    private static ThaumatoriumBlockEntity clientController(Inventory inventory, FriendlyByteBuf buffer)
    {
        BlockEntity entity = inventory.player.level().getBlockEntity(buffer.readBlockPos());
        // Yields null when the position holds no thaumatorium block entity; the null checks below
        // then disable process access and clicks.
        return entity instanceof ThaumatoriumBlockEntity core ? core.controller() : null;
    }

    public ThaumatoriumMenu(int id, Inventory inventory, ThaumatoriumBlockEntity controller)
    {
        // On the server, the controller both owns the process and is the container behind slot 0.
        this(id, inventory, controller, controller);
    }

    private ThaumatoriumMenu(int id, Inventory inventory, ThaumatoriumBlockEntity controller, Container contents)
    {
        super((MenuType<?>) TCArcane.THAUMATORIUM_MENU.get(), id);
        this.player = inventory.player;
        this.controller = controller;
        this.contents = contents;
        // Menu slot 0 is the catalyst, slots 1 to 27 map to inventory 9 to 35, and slots 28 to 36
        // map to hotbar 0 to 8, the ranges quickMoveStack depends on.
        addSlot(new Slot(contents, 0, 48, 16));
        for (int row = 0; row < 3; row++)
            for (int slot = 0; slot < 9; slot++) addSlot(new Slot(inventory, 9 + row * 9 + slot, 8 + slot * 18, 84 + row * 18));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(inventory, slot, 8 + slot * 18, 142));
    }

    public ThaumatoriumProcess process()
    {
        return controller == null ? null : controller.process();
    }

    /**
     * Research markers come from saved world data by UUID on the server and from the client
     * snapshot otherwise, and are empty without a snapshot.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Set<String> known()
    {
        if (player instanceof ServerPlayer server)
            return (Set) KnowledgeSavedData.get(server.getServer()).snapshot(server.getUUID())
                                     .map(PlayerKnowledge::researchMarkers)
                                     .orElse(Set.of());
        return (Set) ClientKnowledge.snapshot().map(PlayerKnowledge::researchMarkers).orElse(Set.of());
    }

    public List<CrucibleRecipe> choices()
    {
        if (controller != null && process().chaotic())
            return controller.closest(contents.getItem(0), process().stored(), false).stream().toList();
        List<ResourceLocation> selected = process() == null ? List.of() : process().selected();
        Set<String> known = known();
        // Selected recipes stay listed so they can be deselected; others need known research and a
        // matching catalyst. Sorting by legacy order, then id, keeps indices equal on both sides.
        return player.level().getRecipeManager().getAllRecipesFor(TCArcane.CRUCIBLE_RECIPE_TYPE.get()).stream()
                     .filter(recipe -> selected.contains(recipe.getId()) || (known.contains(recipe.research()) &&
                                                                          recipe.catalystMatches(contents.getItem(0))))
                     .sorted(Comparator.comparingInt(CrucibleRecipe::legacyOrder)
                                       .thenComparing(recipe -> recipe.getId().toString()))
                     .toList();
    }

    @Override
    public boolean clickMenuButton(Player player, int button)
    {
        // Only the server applies clicks, and only for a live controller without chaos matrices
        // whose menu the player has open.
        if (player.level().isClientSide || controller == null || controller.chaosMatrices() > 0 || !stillValid(player) || player.containerMenu != this) return false;
        List<CrucibleRecipe> choices = choices();
        return button >= 0 && button < choices.size() &&
               controller.process().toggle(choices.get(button), player.getGameProfile().getName(), controller);
    }

    @Override
    public boolean stillValid(Player player) { return player.level().isClientSide || controller != null && controller.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack input = slot.getItem();
        ItemStack before = input.copy();
        // Slot 0 empties into slots 1 to 36, and any player slot feeds only slot 0. An unchanged
        // count returns empty to signal that nothing moved, for example when the catalyst slot is
        // full.
        if (!moveItemStackTo(input, index == 0 ? 1 : 0, index == 0 ? 37 : 1, false) || input.getCount() == before.getCount())
            return ItemStack.EMPTY;
        if (input.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, input);
        return before;
    }
}
