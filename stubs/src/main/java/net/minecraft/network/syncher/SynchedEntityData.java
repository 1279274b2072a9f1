// Stand-in for Minecraft's SynchedEntityData (host): an entity's synced values, kept by id; nothing travels to a client here.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    /** Ids count up per class, starting after the ids its superclasses defined, as in the game. */
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) { // defineId
        int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstId);
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstId(Class<?> owner) {
        for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
            Integer next = NEXT_ID.get(type);
            if (next != null) return next;
        }
        return 0;
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { // define
        if (values.putIfAbsent(key.f_135010_(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + key.f_135010_() + " in " + entity.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { // get
        if (!values.containsKey(key.f_135010_())) throw new IllegalArgumentException("Unknown data id " + key.f_135010_() + " in " + entity.getClass().getName());
        return (T) values.get(key.f_135010_());
    }

    /** A changed value is kept and, as in the game, the entity hears of it on this side too. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { // set
        if (java.util.Objects.equals(m_135370_(key), value)) return;
        // The game stores the value as given and copies it only when packing values for clients,
        // but here the stored value is the serializer's copy, so a tag changed after this call
        // does not change it.
        values.put(key.f_135010_(), key.f_135011_().m_7020_(value));
        entity.m_7350_(key);
    }
}
