/*
 * Brackets each language load with ExternalChineseLocalization.beginLoad and commit. Between them,
 * the per-resource loading is replaced so that each key's source is recorded. beginLoad runs at
 * the head of loadFrom. appendFrom calls made during the load mark keys and store normalized
 * values. commit receives the finished ClientLanguage at return.
 */
package vellenix.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.VelleNix;
import vellenix.resources.ExternalChineseLocalization;
import vellenix.resources.ResearchSubtitleLocalization;

/**
 * Replaces ClientLanguage's per-resource translation loading, recording whether each key came
 * from an external pack or from the mod's native files and normalizing the value accordingly.
 */
@Mixin(value = ClientLanguage.class, remap = false)
public abstract class ResearchSubtitleLocalizationMixin {
    @Inject(method = {
        "loadFrom",
        "m_264420_"
    }, at = @At("HEAD"), require = 1)
    private static void tc4$beginLanguageLoad(
            ResourceManager manager,
            List<String> languages,
            boolean defaultRightToLeft,
            CallbackInfoReturnable<ClientLanguage> callback
    ) {
        ExternalChineseLocalization.beginLoad();
    }

    @Inject(method = {
        "loadFrom",
        "m_264420_"
    }, at = @At("RETURN"), require = 1)
    private static void tc4$commitLanguageLoad(
            ResourceManager manager,
            List<String> languages,
            boolean defaultRightToLeft,
            CallbackInfoReturnable<ClientLanguage> callback
    ) {
        // A RETURN hook does not run when loadFrom throws, so commit is skipped for that load.
        ExternalChineseLocalization.commit(callback.getReturnValue());
    }

    @Inject(method = {
        "appendFrom",
        "m_235035_"
    }, at = @At("HEAD"), cancellable = true, require = 1)
    private static void tc4$appendTracked(
            String language,
            List<Resource> resources,
            Map<String, String> translations,
            CallbackInfo callback
    ) {
        // Resources are read in the given order and put overwrites, so a later pack's value
        // replaces an earlier one for the same key.
        for (Resource resource : resources) {
            String packName = resource.m_215506_();
            // Decided once per resource from its pack name, so every key in one file gets the same
            // external or native treatment.
            boolean external = ExternalChineseLocalization.isExternalPack(packName);
            try (InputStream stream = resource.m_215507_()) {
                Language.m_128108_(stream, (key, value) -> {
                    if (external) {
                        ExternalChineseLocalization.markExternal(language, key);
                        translations.put(key, ResearchSubtitleLocalization.normalizeExternal(language, key, value));
                    } else {
                        ExternalChineseLocalization.markNative(language, key);
                        translations.put(key, ResearchSubtitleLocalization.normalizeNative(language, key, value));
                    }
                });
            } catch (IOException exception) {
                // A failing resource is logged and the loop moves on to the next one.
                VelleNix.LOGGER.warn("Failed to load translations for {} from pack {}", language, packName, exception);
            }
        }
        // Cancelled so the original appendFrom never runs, which leaves this loop as the only
        // loader for these resources.
        callback.cancel();
    }
}
