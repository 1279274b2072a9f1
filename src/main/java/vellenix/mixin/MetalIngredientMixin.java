/*
 * Passes every ingredient JSON object through MetalRecipeIngredients.readIngredient at the head of
 * parse, before the serializer reads it.
 */
package vellenix.mixin;

import com.google.gson.JsonObject;

import net.minecraftforge.common.crafting.VanillaIngredientSerializer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import vellenix.content.MetalRecipeIngredients;

@Mixin(value = VanillaIngredientSerializer.class, remap = false)
public abstract class MetalIngredientMixin {
    @ModifyVariable(method = "parse(Lcom/google/gson/JsonObject;)Lnet/minecraft/world/item/crafting/Ingredient;",
            at = @At("HEAD"), argsOnly = true, remap = false)
    private JsonObject thaumcraft$metalInput(JsonObject json) {
        // The object returned here is the one parse reads, in place of the object the recipe
        // supplied.
        return MetalRecipeIngredients.readIngredient(json);
    }
}
