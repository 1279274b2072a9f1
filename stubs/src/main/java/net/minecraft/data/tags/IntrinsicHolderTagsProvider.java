// Stand-in for Minecraft's IntrinsicHolderTagsProvider (host): a tags provider whose entries are added as the registered objects themselves.
package net.minecraft.data.tags;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class IntrinsicHolderTagsProvider<T> extends TagsProvider<T> {
    private final Function<T, ResourceKey<T>> keyExtractor;

    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registry, CompletableFuture<HolderLookup.Provider> lookup,
                                       Function<T, ResourceKey<T>> keyExtractor, String modId, ExistingFileHelper helper) {
        super(output, registry, lookup, modId, helper);
        this.keyExtractor = keyExtractor;
    }

    /**
     * Entries go in as strings and optional-entry records, not as the game's TagBuilder entries,
     * and the appender has only the adders below.
     */
    protected IntrinsicTagAppender<T> m_206424_(TagKey<T> tag) { return new IntrinsicTagAppender<>(builder(tag), keyExtractor); } // tag

    /** Adds to one tag; every call returns the same appender, so calls chain. */
    public static class IntrinsicTagAppender<T> {
        private final List<Object> entries;
        private final Function<T, ResourceKey<T>> keyExtractor;

        IntrinsicTagAppender(List<Object> entries, Function<T, ResourceKey<T>> keyExtractor) {
            this.entries = entries;
            this.keyExtractor = keyExtractor;
        }

        public IntrinsicTagAppender<T> m_255245_(T value) { // add
            entries.add(keyExtractor.apply(value).m_135782_().toString());
            return this;
        }

        @SafeVarargs
        public final IntrinsicTagAppender<T> m_255179_(T... values) { // add
            for (T value : values) m_255245_(value);
            return this;
        }

        public IntrinsicTagAppender<T> m_206428_(TagKey<T> tag) { // addTag
            entries.add("#" + tag.f_203868_());
            return this;
        }

        public IntrinsicTagAppender<T> m_176839_(ResourceLocation id) { // addOptional
            entries.add(new OptionalEntry(id.toString()));
            return this;
        }

        public IntrinsicTagAppender<T> m_176841_(ResourceLocation tag) { // addOptionalTag
            entries.add(new OptionalEntry("#" + tag));
            return this;
        }
    }
}
