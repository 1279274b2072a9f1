/*
 * Answers an inventory aspect query by echoing its request number with at most 128 display icons,
 * each made of a tag, an amount and an extra count.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.research.InventoryAspectDisplay;

public record InventoryAspectsReply(int request, List<InventoryAspectDisplay.Icon> icons) {
    /**
     * The list is copied before the size check, so later changes to the caller's list cannot
     * change this reply.
     */
    public InventoryAspectsReply { icons = List.copyOf(icons); if (icons.size() > 128) throw new IllegalArgumentException("Too many display aspects"); }
    public void encode(FriendlyByteBuf buf) { buf.m_130130_(request); buf.m_130130_(icons.size()); for (var i : icons) { buf.m_130072_(i.tag(), 64); buf.m_130130_(i.amount()); buf.m_130130_(i.extra()); } }
    /**
     * decode checks the count before allocating and rejects negative numbers. It allows an empty
     * tag only with amount 0 and extra 0, and it rejects trailing bytes.
     */
    public static InventoryAspectsReply decode(FriendlyByteBuf buf) { int value = buf.m_130242_(), size = buf.m_130242_(); if (size < 0 || size > 128) throw new IllegalArgumentException("Invalid display aspect count"); var icons = new ArrayList<InventoryAspectDisplay.Icon>(); for (int i = 0; i < size; i++) { String tag = buf.m_130136_(64); int amount = buf.m_130242_(), extra = buf.m_130242_(); if (amount < 0 || extra < 0 || tag.isEmpty() && (amount != 0 || extra != 0)) throw new IllegalArgumentException("Invalid display amount"); icons.add(new InventoryAspectDisplay.Icon(tag, amount, extra)); } if (buf.isReadable()) throw new IllegalArgumentException("Trailing aspect reply data"); return new InventoryAspectsReply(value, icons); }
}
