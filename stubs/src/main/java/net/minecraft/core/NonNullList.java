// Stand-in for Minecraft's NonNullList (host): a list that refuses null elements.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> elements;
    /** The fill of a fixed-size list, which clear() puts back in every slot; null for a growable one. */
    private final E fill;

    private NonNullList(List<E> elements) { this(elements, null); }
    private NonNullList(List<E> elements, E fill) { this.elements = elements; this.fill = fill; }

    /** Empty and growable. */
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>()); } // create

    /** Fixed size, every slot holding the fill until set. */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) { // withSize
        Object[] slots = new Object[size];
        Arrays.fill(slots, Objects.requireNonNull(fill));
        return new NonNullList<>((List<E>) Arrays.asList(slots), fill);
    }
    public static <E> NonNullList<E> withSize(int size, E fill) { return m_122780_(size, fill); }

    /** A fixed-size list keeps its size and gets its fill back in every slot; a growable one empties. */
    @Override public void clear() {
        if (fill == null) elements.clear();
        else for (int i = 0; i < elements.size(); i++) elements.set(i, fill);
    }

    @Override public E get(int index) { return elements.get(index); }
    @Override public E set(int index, E element) { return elements.set(index, Objects.requireNonNull(element)); }
    @Override public void add(int index, E element) { elements.add(index, Objects.requireNonNull(element)); }
    @Override public E remove(int index) { return elements.remove(index); }
    @Override public int size() { return elements.size(); }
}
