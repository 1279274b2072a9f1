/*
 * Renders the boats of each wood in MagicalWood.ALL with the superclass's boat model but a
 * per-wood texture. Two mod-bus handlers on the client take part: one registers a plain and a
 * chest renderer for every wood, and one adds every wood type to Sheets during client setup.
 */
package vellenix.client;

import com.mojang.datafixers.util.Pair;

import net.minecraft.client.model.ListModel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import vellenix.content.MagicalWood;

@Mod.EventBusSubscriber(modid = "thaumcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MagicalBoatRenderer extends BoatRenderer {
    private final ResourceLocation skin;

    public MagicalBoatRenderer(EntityRendererProvider.Context context, MagicalWood wood, boolean chestBoat) {
        super(context, chestBoat);
        // The path has the form textures/entity/boat/<name>.png or
        // textures/entity/chest_boat/<name>.png in the MagicalWood namespace. For example, a wood
        // named x with chestBoat true gives textures/entity/chest_boat/x.png.
        this.skin = MagicalWood.id("textures/entity/" + (chestBoat ? "chest_boat/" : "boat/") + wood.name + ".png");
    }

    @Override
    public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat) {
        // Only the texture is swapped. The model is whatever the superclass chose for this boat.
        return Pair.of(this.skin, super.getModelWithLocation(boat).getSecond());
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        for (MagicalWood wood : MagicalWood.ALL) {
            // Each lambda captures the wood of its own loop pass, so every factory builds a
            // renderer for the right wood.
            event.registerEntityRenderer((EntityType) wood.boatEntity.get(), context -> new MagicalBoatRenderer(context, wood, false));
            event.registerEntityRenderer((EntityType) wood.chestBoatEntity.get(), context -> new MagicalBoatRenderer(context, wood, true));
        }
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the Sheets registration to the main thread instead of running it
        // during parallel setup.
        event.enqueueWork(() -> MagicalWood.ALL.forEach(wood -> Sheets.addWoodType(wood.type)));
    }
}
