/*
 * Carries a named effect to nearby clients, with its two points, colour, scale, age, mote count,
 * speed and gravity. The points use FocusEffectPacket's vector codec, so both packets share that
 * layout. show draws only the vis_drain name, as one dust trail per mote.
 */
package vellenix.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A named TC4 effect (thaumcraft.api.fx.LegacyEffects) for the players near it. */
public record LegacyEffectPacket(ResourceLocation dimension, String name, Vec3 from, Vec3 to, int color, float scale, int age, int count, float speed, float gravity) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130085_(dimension);
        buffer.m_130072_(name, 64);
        FocusEffectPacket.vector(buffer, from);
        FocusEffectPacket.vector(buffer, to);
        buffer.writeInt(color);
        buffer.writeFloat(scale);
        buffer.writeInt(age);
        buffer.writeInt(count);
        buffer.writeFloat(speed);
        buffer.writeFloat(gravity);
    }

    public static LegacyEffectPacket decode(FriendlyByteBuf buffer) {
        return new LegacyEffectPacket(buffer.m_130281_(), buffer.m_130136_(64), FocusEffectPacket.vector(buffer), FocusEffectPacket.vector(buffer), buffer.readInt(), buffer.readFloat(),
                buffer.readInt(), buffer.readInt(), buffer.readFloat(), buffer.readFloat());
    }

    /**
     * Client handler. "vis_drain": each mote's path from the start toward the end is drawn as a trail, one
     * dot a tick of travel, ending where the mote would be after age ticks or at the end, whichever comes
     * first. Names it does not know draw nothing.
     */
    public static void show(LegacyEffectPacket packet) {
        Level level = Minecraft.m_91087_().f_91073_;
        // No world, another dimension or any other name means nothing is drawn.
        if (level == null || !level.m_46472_().m_135782_().equals(packet.dimension()) || !packet.name().equals("vis_drain")) return;
        // color is 0xRRGGBB held in an int and split into three channels from 0 to 1, and scale
        // sets the dust size.
        var dust = new DustParticleOptions(new Vector3f((packet.color() >> 16 & 255) / 255.0F, (packet.color() >> 8 & 255) / 255.0F, (packet.color() & 255) / 255.0F), packet.scale());
        Vec3 path = packet.to().m_82546_(packet.from());
        double length = path.m_82553_();
        // A zero-length path or a non-positive speed is refused before the division by length and
        // by speed below.
        if (length == 0.0D || packet.speed() <= 0.0F) return;
        // For example, a 10-block path at speed 2 needs ceil(5) = 5 ticks. With age 3 the trail
        // stops at tick 3, so each mote draws 4 dots, at 0, 0.2, 0.4 and 0.6 of the path.
        int ticks = (int) Math.min(packet.age(), Math.ceil(length / packet.speed()));
        for (int mote = 0; mote < packet.count(); mote++)
            for (int tick = 0; tick <= ticks; tick++) {
                // The min clamps a dot onto the end point once the trail has reached it.
                Vec3 at = packet.from().m_82549_(path.m_82490_(Math.min(1.0D, tick * packet.speed() / length)));
                // Each dot sinks by 0.5 × gravity × tick²: gravity 0.02 lowers the dot at tick 5
                // by 0.25.
                level.m_7106_(dust, at.f_82479_, at.f_82480_ - 0.5D * packet.gravity() * tick * tick, at.f_82481_, 0.0D, 0.0D, 0.0D);
            }
    }
}
