/*
 * Generates blockstates, block models and item models for every MagicalWood entry, using textures
 * in the "thaumcraft" namespace. registerStatesAndModels runs one pass per wood and builds each
 * block variant from a handful of texture paths derived from the wood's name. declareTextures
 * registers the textures those models point to with the ExistingFileHelper. It must be called
 * before this provider runs, otherwise Forge's texture existence checks reject the models.
 */
package vellenix.data;

import java.util.List;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;

import vellenix.content.MagicalWood;

public class MagicalWoodModels extends BlockStateProvider {
    public MagicalWoodModels(PackOutput output, ExistingFileHelper helper) {
        // Fixes the mod id to "thaumcraft", so every modLoc below resolves inside that namespace
        // whatever mod registers the provider.
        super(output, "thaumcraft", helper);
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft magical wood models";
    }

    @Override
    protected void registerStatesAndModels() {
        // Each wood gets the full set of variants. For a name n of "foo", planks is
        // "block/planks_foo" and side is "block/fooside".
        for (MagicalWood wood : MagicalWood.ALL) {
            String n = wood.name;
            ResourceLocation planks = modLoc("block/planks_" + n);
            ResourceLocation side = modLoc("block/" + n + "side");

            // The wood block uses the bark texture on its ends as well as its sides, so it looks
            // like bark from every direction.
            axisBlock((RotatedPillarBlock) wood.wood.get(), side, side);
            // Stripped logs get separate side and top textures, while stripped wood on the next
            // line repeats the side texture for its ends.
            axisBlock((RotatedPillarBlock) wood.strippedLog.get(), modLoc("block/stripped_" + n + "_log"), modLoc("block/stripped_" + n + "_log_top"));
            axisBlock((RotatedPillarBlock) wood.strippedWood.get(), modLoc("block/stripped_" + n + "_log"), modLoc("block/stripped_" + n + "_log"));
            fenceBlock(wood.fence.get(), planks);
            fenceGateBlock(wood.gate.get(), planks);
            doorBlockWithRenderType(wood.door.get(), modLoc("block/" + n + "_door_bottom"), modLoc("block/" + n + "_door_top"), "minecraft:cutout");
            // The true argument makes the trapdoor use the orientable model set, and cutout
            // rendering keeps its transparent pixels see-through.
            trapdoorBlockWithRenderType(wood.trapdoor.get(), modLoc("block/" + n + "_trapdoor"), true, "minecraft:cutout");
            buttonBlock(wood.button.get(), planks);
            pressurePlateBlock(wood.plate.get(), planks);
            signBlock(wood.sign.get(), wood.wallSign.get(), planks);

            // The hanging-sign model carries only a particle texture. It is shared by both hanging
            // variants below, so changing it affects both.
            ModelFile hanging = models().getBuilder(n + "_hanging_sign").texture("particle", modLoc("block/stripped_" + n + "_log"));
            simpleBlock((Block) wood.hangingSign.get(), hanging);
            simpleBlock((Block) wood.wallHangingSign.get(), hanging);

            // These five items reuse their block model as parent. The name comes from the block's
            // registry id via m_135815_, so it must match the block model's file name.
            for (RegistryObject<? extends Block> block : List.of(wood.wood, wood.strippedLog, wood.strippedWood, wood.plate, wood.gate)) {
                String name = block.getId().m_135815_();
                itemModels().withExistingParent(name, modLoc("block/" + name));
            }
            itemModels().fenceInventory(n + "_fence", planks);
            itemModels().buttonInventory(n + "_button", planks);
            // The trapdoor item points at the "_trapdoor_bottom" model that
            // trapdoorBlockWithRenderType generated above.
            itemModels().withExistingParent(n + "_trapdoor", modLoc("block/" + n + "_trapdoor_bottom"));
            // These items render as flat sprites. For "foo", the boat item uses the texture
            // "item/foo_boat".
            for (String item : List.of("door", "sign", "hanging_sign", "boat", "chest_boat")) {
                String name = n + "_" + item;
                itemModels().withExistingParent(name, mcLoc("item/generated")).texture("layer0", modLoc("item/" + name));
            }
        }
    }

    public static void declareTextures(ExistingFileHelper helper) {
        for (MagicalWood wood : MagicalWood.ALL) {
            String n = wood.name;
            for (String texture : List.of(
                    "block/stripped_" + n + "_log",
                    "block/stripped_" + n + "_log_top",
                    "block/" + n + "_door_top",
                    "block/" + n + "_door_bottom",
                    "block/" + n + "_trapdoor",
                    "item/" + n + "_door",
                    "item/" + n + "_sign",
                    "item/" + n + "_hanging_sign",
                    "item/" + n + "_boat",
                    "item/" + n + "_chest_boat"
            )) {
                // Marks each path as a generated PNG texture, so model builders that reference it
                // pass the helper's existence check.
                helper.trackGenerated(MagicalWood.id(texture), PackType.CLIENT_RESOURCES, ".png", "textures");
            }
        }
    }
}
