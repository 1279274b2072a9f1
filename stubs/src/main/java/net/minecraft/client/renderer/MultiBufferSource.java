// Stand-in for Minecraft's MultiBufferSource (host): hands out a vertex buffer per render type; nothing reaches a GPU.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // getBuffer

    /**
     * The game's batching source: render types with a buffer of their own keep it; every other type
     * shares the fallback builder, one type at a time, and its batch ends when another type asks.
     */
    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;
        private final Map<RenderType, BufferBuilder> fixedBuffers;
        /** The types whose batch is open, each with its builder. */
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        public BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) { // getBuffer
            BufferBuilder buffer = fixedBuffers.getOrDefault(type, builder);
            if (open.containsKey(type)) return buffer;
            // The shared builder takes one type at a time, so the type using it is finished first.
            if (buffer == builder) List.copyOf(open.keySet()).stream().filter(other -> open.get(other) == builder).forEach(this::finish);
            buffer.m_166779_(type.m_173186_(), type.m_110508_());
            open.put(type, buffer);
            return buffer;
        }

        /** endBatch: every open batch is drawn, between its type's state runnables. */
        public void m_109911_() { List.copyOf(open.keySet()).forEach(this::finish); }

        /** endBatch: the type's open batch, if any, is drawn now. */
        public void m_109912_(RenderType type) { if (open.containsKey(type)) finish(type); }

        private void finish(RenderType type) {
            BufferBuilder.RenderedBuffer done = open.remove(type).m_231175_();
            type.m_110185_();
            BufferUploader.m_231202_(done);
            type.m_110188_();
        }
    }
}
