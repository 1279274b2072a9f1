/*
 * Hooks the recipe manager's reload at three points. Before any recipe is read, the incoming JSON
 * map is replaced by what FeatureRecipes.prepare returns. Each recipe parse is then wrapped so
 * MetalRecipeIngredients can rewrite metal inputs while parsing happens. When the reload returns,
 * FeatureRecipes is handed the manager to record and filter the loaded recipes. The order matters:
 * prepare sees raw files, read sees prepared ones, and reloaded sees the finished manager.
 */
package vellenix.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.crafting.conditions.ICondition;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import thaumcraft.api.config.FeatureRecipes;
import vellenix.content.MetalRecipeIngredients;

/** The recipe reload runs through FeatureRecipes and the reload's metal index (MetalIngredientMixin reads it). */
@Mixin(value = RecipeManager.class, remap = false)
public abstract class RecipeReloadMixin {
    /**
     * The manager's condition context, handed to prepare so config-backed conditions can be
     * settled.
     */
    @Shadow @Final private ICondition.IContext context;

    /** The manager this is merged into, in a method of its own so that a test can name the manager the handlers run in. */
    @Unique
    protected RecipeManager thaumcraft$manager() {
        // The cast goes through Object because the mixin class is not a RecipeManager when
        // compiled.
        return (RecipeManager) (Object) this;
    }

    /** Before any recipe is read: metal inputs become their tags, config-backed conditions are settled. */
    @ModifyVariable(method = "m_5787_", at = @At("HEAD"), argsOnly = true)
    private Map<ResourceLocation, JsonElement> thaumcraft$prepare(Map<ResourceLocation, JsonElement> files) {
        // The returned map replaces the reload's argument, so all later parsing uses the prepared
        // files.
        return FeatureRecipes.prepare(thaumcraft$manager(), files, context);
    }

    /** Inside the reload's metal index, so the inputs of recipe types prepare does not know are rewritten as they are parsed. */
    @Redirect(method = "m_5787_", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/crafting/RecipeManager;fromJson(Lnet/minecraft/resources/ResourceLocation;Lcom/google/gson/JsonObject;Lnet/minecraftforge/common/crafting/conditions/ICondition$IContext;)Lnet/minecraft/world/item/crafting/Recipe;"))
    private Recipe<?> thaumcraft$read(ResourceLocation id, JsonObject json, ICondition.IContext context) {
        // The supplier runs the original static parse, and read runs it within the metal index for
        // this context.
        return MetalRecipeIngredients.read(context, () -> RecipeManager.fromJson(id, json, context));
    }

    /** The loaded recipes are recorded unfiltered, then filtered by the feature rules and deferred conditions. */
    @Inject(method = "m_5787_", at = @At("RETURN"))
    private void thaumcraft$reloaded(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler,
                                     CallbackInfo callback) {
        // This runs only after the reload has built its recipes, so it sees the complete set.
        FeatureRecipes.reloaded(thaumcraft$manager());
    }
}
