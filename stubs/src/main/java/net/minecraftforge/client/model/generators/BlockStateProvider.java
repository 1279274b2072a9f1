// Stand-in for Forge's BlockStateProvider (host): writes block states, with the block and item models they use, in vanilla's formats.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockStateProvider implements DataProvider {
    /** Horizontal facings with the y rotation of a model that faces south unturned (vanilla's Direction.toYRot). */
    private static final Map<String, Integer> FACING_Y = Map.of("south", 0, "west", 90, "north", 180, "east", 270);
    private static final List<String> FACINGS = List.of("east", "north", "south", "west");

    private final PackOutput output;
    private final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;
    /**
     * Keyed by block, so a later state for the same block replaces the earlier one here, even a
     * variants state over a multipart one; Forge refuses to mix the two kinds for one block.
     */
    private final Map<ResourceLocation, JsonObject> states = new LinkedHashMap<>();

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        blockModels = new BlockModelProvider(output, modid, existingFileHelper) { @Override protected void registerModels() {} };
        itemModels = new ItemModelProvider(output, modid, existingFileHelper) { @Override protected void registerModels() {} };
    }

    protected abstract void registerStatesAndModels();

    public BlockModelProvider models() { return blockModels; }

    public ItemModelProvider itemModels() { return itemModels; }

    public ResourceLocation modLoc(String name) { return new ResourceLocation(modid, name); }

    public ResourceLocation mcLoc(String name) { return new ResourceLocation(name); }

    @Override public String m_6055_() { return "Block States: " + modid; } // getName

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { // run
        blockModels.clear();
        itemModels.clear();
        states.clear();
        registerStatesAndModels();
        List<CompletableFuture<?>> writes = new ArrayList<>(List.of(blockModels.generateAll(cache), itemModels.generateAll(cache)));
        states.forEach((block, json) -> writes.add(DataProvider.m_253162_(cache, json,
                output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve(block.m_135827_()).resolve("blockstates").resolve(block.m_135815_() + ".json"))));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /** The same model in every state. */
    public void simpleBlock(Block block, ModelFile model) {
        JsonObject variants = new JsonObject();
        variants.add("", variant(model, 0, 0, false));
        variants(block, variants);
    }

    /** Upright along y; lying along z or x uses the horizontal column, turned. */
    public void axisBlock(RotatedPillarBlock block, ResourceLocation side, ResourceLocation end) {
        String name = key(block).toString();
        ModelFile vertical = model(name, "cube_column", null, "side", side, "end", end);
        ModelFile horizontal = model(name + "_horizontal", "cube_column_horizontal", null, "side", side, "end", end);
        JsonObject variants = new JsonObject();
        variants.add("axis=x", variant(horizontal, 90, 90, false));
        variants.add("axis=y", variant(vertical, 0, 0, false));
        variants.add("axis=z", variant(horizontal, 90, 0, false));
        variants(block, variants);
    }

    /** A post always, and a bar toward each side the fence joins. */
    public void fenceBlock(FenceBlock block, ResourceLocation texture) {
        String name = key(block).toString();
        ModelFile post = model(name + "_post", "fence_post", null, "texture", texture);
        ModelFile side = model(name + "_side", "fence_side", null, "texture", texture);
        JsonArray parts = new JsonArray();
        JsonObject always = new JsonObject();
        always.add("apply", variant(post, 0, 0, false));
        parts.add(always);
        for (String direction : List.of("north", "east", "south", "west")) {
            JsonObject part = new JsonObject();
            JsonObject when = new JsonObject();
            when.addProperty(direction, "true");
            part.add("when", when);
            part.add("apply", variant(side, 0, (FACING_Y.get(direction) + 180) % 360, true));
            parts.add(part);
        }
        JsonObject json = new JsonObject();
        json.add("multipart", parts);
        states.put(key(block), json);
    }

    public void fenceGateBlock(FenceGateBlock block, ResourceLocation texture) {
        String name = key(block).toString();
        ModelFile gate = model(name, "template_fence_gate", null, "texture", texture);
        ModelFile open = model(name + "_open", "template_fence_gate_open", null, "texture", texture);
        ModelFile wall = model(name + "_wall", "template_fence_gate_wall", null, "texture", texture);
        ModelFile wallOpen = model(name + "_wall_open", "template_fence_gate_wall_open", null, "texture", texture);
        JsonObject variants = new JsonObject();
        for (String facing : FACINGS) for (boolean inWall : List.of(false, true)) for (boolean isOpen : List.of(false, true))
            variants.add("facing=" + facing + ",in_wall=" + inWall + ",open=" + isOpen,
                    variant(inWall ? (isOpen ? wallOpen : wall) : (isOpen ? open : gate), 0, FACING_Y.get(facing), true));
        variants(block, variants);
    }

    /** The eight vanilla door shapes; an open door turns a quarter more, a right-hinged open one half a turn beyond that. */
    public void doorBlockWithRenderType(DoorBlock block, ResourceLocation bottom, ResourceLocation top, String renderType) {
        String name = key(block).toString();
        Map<String, ModelFile> shapes = new LinkedHashMap<>();
        for (String half : List.of("bottom", "top")) for (String hinge : List.of("left", "right")) for (String open : List.of("", "_open")) {
            String shape = half + "_" + hinge + open;
            shapes.put(shape, model(name + "_" + shape, "door_" + shape, renderType, "bottom", bottom, "top", top));
        }
        JsonObject variants = new JsonObject();
        for (String facing : FACINGS) for (String half : List.of("lower", "upper")) for (String hinge : List.of("left", "right")) for (boolean isOpen : List.of(false, true)) {
            int y = FACING_Y.get(facing) + 90 + (isOpen ? 90 : 0) + (isOpen && hinge.equals("right") ? 180 : 0);
            ModelFile shape = shapes.get((half.equals("lower") ? "bottom" : "top") + "_" + hinge + (isOpen ? "_open" : ""));
            variants.add("facing=" + facing + ",half=" + half + ",hinge=" + hinge + ",open=" + isOpen, variant(shape, 0, y % 360, false));
        }
        variants(block, variants);
    }

    /** Models named _bottom, _top and _open; an orientable trapdoor turns with its facing and flips when open on top. */
    public void trapdoorBlockWithRenderType(TrapDoorBlock block, ResourceLocation texture, boolean orientable, String renderType) {
        String name = key(block).toString();
        String template = orientable ? "template_orientable_trapdoor_" : "template_trapdoor_";
        ModelFile bottom = model(name + "_bottom", template + "bottom", renderType, "texture", texture);
        ModelFile topModel = model(name + "_top", template + "top", renderType, "texture", texture);
        ModelFile open = model(name + "_open", template + "open", renderType, "texture", texture);
        JsonObject variants = new JsonObject();
        for (String facing : FACINGS) for (String half : List.of("bottom", "top")) for (boolean isOpen : List.of(false, true)) {
            int x = 0;
            int y = FACING_Y.get(facing) + 180;
            if (orientable && isOpen && half.equals("top")) { x = 180; y += 180; }
            if (!orientable && !isOpen) y = 0;
            variants.add("facing=" + facing + ",half=" + half + ",open=" + isOpen, variant(isOpen ? open : half.equals("top") ? topModel : bottom, x, y % 360, false));
        }
        variants(block, variants);
    }

    /** On the floor, a wall or the ceiling, facing four ways, pressed or not. */
    public void buttonBlock(ButtonBlock block, ResourceLocation texture) {
        String name = key(block).toString();
        ModelFile button = model(name, "button", null, "texture", texture);
        ModelFile pressed = model(name + "_pressed", "button_pressed", null, "texture", texture);
        JsonObject variants = new JsonObject();
        for (String face : List.of("ceiling", "floor", "wall")) for (String facing : FACINGS) for (boolean powered : List.of(false, true)) {
            int x = face.equals("floor") ? 0 : face.equals("wall") ? 90 : 180;
            // The ceiling turns the model over, so its facing is not mirrored as the floor's and wall's are.
            int y = face.equals("ceiling") ? FACING_Y.get(facing) : (FACING_Y.get(facing) + 180) % 360;
            variants.add("face=" + face + ",facing=" + facing + ",powered=" + powered, variant(powered ? pressed : button, x, y, face.equals("wall")));
        }
        variants(block, variants);
    }

    public void pressurePlateBlock(PressurePlateBlock block, ResourceLocation texture) {
        String name = key(block).toString();
        JsonObject variants = new JsonObject();
        variants.add("powered=false", variant(model(name, "pressure_plate_up", null, "texture", texture), 0, 0, false));
        variants.add("powered=true", variant(model(name + "_down", "pressure_plate_down", null, "texture", texture), 0, 0, false));
        variants(block, variants);
    }

    /** Signs are drawn by their block entity; the model gives the particle only, shared by the standing and wall sign. */
    public void signBlock(StandingSignBlock sign, WallSignBlock wallSign, ResourceLocation texture) {
        ModelFile model = models().getBuilder(key(sign).m_135815_()).texture("particle", texture);
        simpleBlock(sign, model);
        simpleBlock(wallSign, model);
    }

    private ResourceLocation key(Block block) { return ForgeRegistries.BLOCKS.getKey(block); }

    /** A block model on a vanilla template, with textures given as key, location pairs. */
    private ModelFile model(String name, String template, String renderType, Object... textures) {
        BlockModelBuilder model = models().withExistingParent(name, mcLoc("block/" + template));
        if (renderType != null) model.renderType(renderType);
        for (int i = 0; i < textures.length; i += 2) model.texture((String) textures[i], (ResourceLocation) textures[i + 1]);
        return model;
    }

    private static JsonObject variant(ModelFile model, int x, int y, boolean uvlock) {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getLocation().toString());
        if (x != 0) json.addProperty("x", x);
        if (y != 0) json.addProperty("y", y);
        if (uvlock) json.addProperty("uvlock", true);
        return json;
    }

    private void variants(Block block, JsonObject variants) {
        JsonObject json = new JsonObject();
        json.add("variants", variants);
        states.put(key(block), json);
    }
}
