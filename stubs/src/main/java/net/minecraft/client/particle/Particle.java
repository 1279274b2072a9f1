// Stand-in for Minecraft's Particle (host): a client-side particle's position, motion, colour and age; it moves as the game's do, without collision (no client world is joined here).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected double f_107209_, f_107210_, f_107211_; // xo, yo, zo: where it was last tick
    protected double f_107212_, f_107213_, f_107214_; // x, y, z
    protected double f_107215_, f_107216_, f_107217_; // xd, yd, zd: motion per tick
    protected boolean f_107219_ = true; // hasPhysics
    protected final RandomSource f_107223_ = RandomSource.m_216327_(); // random
    protected int f_107224_; // age
    protected float f_107227_ = 1, f_107228_ = 1, f_107229_ = 1; // rCol, gCol, bCol
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        f_107209_ = f_107212_ = x;
        f_107210_ = f_107213_ = y;
        f_107211_ = f_107214_ = z;
    }

    /** tick: remembers where it was, ages and moves by its motion. */
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        // No lifetime, gravity or friction in this stub; the game's tick removes the particle once
        // age reaches its lifetime, pulls yd by gravity and scales the motion by friction.
        f_107224_++;
        m_6257_(f_107215_, f_107216_, f_107217_);
    }

    public abstract void m_5744_(VertexConsumer out, Camera camera, float partialTick); // render
    public abstract ParticleRenderType m_7556_(); // getRenderType

    /** move: nothing is in the way here, so it goes the whole distance. */
    public void m_6257_(double dx, double dy, double dz) {
        f_107212_ += dx;
        f_107213_ += dy;
        f_107214_ += dz;
    }

    public void m_107274_() { removed = true; } // remove
    public boolean m_107276_() { return !removed; } // isAlive

    /** getLightColor: full sky and block light, as no client world is there to darken it. */
    protected int m_6355_(float partialTick) { return 0xF000F0; }
}
