// Stand-in for Minecraft's BoatRenderer (host): draws a boat with the model and skin of its wood; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.datafixers.util.Pair;

import net.minecraft.client.model.ListModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatRenderer extends EntityRenderer<Boat> {
    private final boolean chestBoat;
    private final ListModel<Boat> model = new ListModel<>() {};

    public BoatRenderer(EntityRendererProvider.Context context, boolean chestBoat) {
        super(context);
        this.chestBoat = chestBoat;
    }

    /** The vanilla oak skin; other woods come through getModelWithLocation. */
    @Override public ResourceLocation m_5478_(Boat boat) {
        return new ResourceLocation("minecraft", "textures/entity/" + (chestBoat ? "chest_boat" : "boat") + "/oak.png");
    }

    /** Forge: the skin and model a boat is drawn with. */
    public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat) { return Pair.of(m_5478_(boat), model); }
}
