/*
 * Lets JEI's transfer button on infusion recipes send an InfusionPlacePacket to the server while
 * the player's inventory menu is open. Each handler is bound to one recipe kind, whose JEI recipe
 * type comes from ThaumcraftJei.TYPES.
 */
package vellenix.compat.jei;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import vellenix.network.InfusionPlacePacket;
import vellenix.network.TCNetwork;
import vellenix.research.BrowserRecipe;

public class InfusionInventoryTransfer implements IRecipeTransferHandler<InventoryMenu, BrowserRecipe> {
    private final String kind;

    public InfusionInventoryTransfer(String kind) {
        this.kind = kind;
    }

    @Override public Class<InventoryMenu> getContainerClass() {
        return InventoryMenu.class;
    }

    @Override public Optional<MenuType<InventoryMenu>> getMenuType() {
        return Optional.empty();
    }

    @Override public RecipeType<BrowserRecipe> getRecipeType() {
        return ThaumcraftJei.TYPES.get(kind);
    }

    @Override
    public IRecipeTransferError transferRecipe(InventoryMenu menu, BrowserRecipe recipe, IRecipeSlotsView slots,
                                               Player player, boolean maxTransfer, boolean doTransfer) {
        // Packets are sent and the screen is closed only on an actual transfer; JEI's availability
        // checks send nothing.
        if (doTransfer) {
            // The research id is the recipe id up to its last slash, so a/b/c gives a/b; an id
            // with no slash is used whole.
            var round = recipe.id().lastIndexOf('/');
            var research = round < 0 ? recipe.id() : recipe.id().substring(0, round);
            if (kind.equals("infusion_enchantment")) {
                // Enchantment recipes send the full recipe id with an empty stack. Other kinds
                // send the research id with the first alternative of the first input, and nothing
                // when that input is missing or empty.
                TCNetwork.CHANNEL.sendToServer(new InfusionPlacePacket(ResourceLocation.parse(recipe.id()), ItemStack.EMPTY));
            } else if (!recipe.inputs().isEmpty() && !recipe.inputs().get(0).isEmpty()) {
                TCNetwork.CHANNEL.sendToServer(new InfusionPlacePacket(ResourceLocation.parse(research), recipe.inputs().get(0).get(0)));
            }
            // The screen closes whether or not a packet was sent.
            Minecraft.getInstance().setScreen(null);
        }
        // Null tells JEI there is no transfer error, so the button is offered in every case.
        return null;
    }
}
