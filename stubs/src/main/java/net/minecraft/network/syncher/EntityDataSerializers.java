// Stand-in for Minecraft's EntityDataSerializers (host): the serializers of the synced value types the mod uses.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {}; // STRING
    public static final EntityDataSerializer<net.minecraft.nbt.CompoundTag> f_135042_ = new EntityDataSerializer<>() { // COMPOUND_TAG
        @Override public net.minecraft.nbt.CompoundTag m_7020_(net.minecraft.nbt.CompoundTag value) { return value.m_6426_(); }
    };

    private EntityDataSerializers() {}
}
